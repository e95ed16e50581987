/*
 * Creates the Room database once, as the process starts, before any screen.
 */
package app.calculator

import android.app.Application
import storage.DatabaseProvider

class CalculatorApp : Application() {

  override fun onCreate() {
    super.onCreate()
    DatabaseProvider.init(this)
  }
}
