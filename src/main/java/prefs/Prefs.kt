/*
 * Opens the app's private shared preferences file, named after its package.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences

object Prefs {

  fun getPreferences(context: Context): SharedPreferences =
      context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
}
