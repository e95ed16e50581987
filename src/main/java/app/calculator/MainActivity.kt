/*
 * Shows CalculatorFragment in the activity's container and, as the activity stops, stores the
 * fragment's calculation as JSON when the "calculator_state" preference allows it.
 */
package app.calculator

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.calculator.ui.CalculatorFragment
import com.tyganeutronics.timedifference.interfaces.ReviewableActivity
import prefs.Prefs
import storage.CalculatorRow
import storage.DatabaseProvider

/** Hosts the calculator screen and stores its state as it stops. */
class MainActivity : AppCompatActivity(), ReviewableActivity {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_main)
    // After recreation the fragment manager restores the fragment itself, so adding it again would
    // stack a second copy.
    if (savedInstanceState == null) {
      supportFragmentManager.beginTransaction().add(R.id.fragment_container, CalculatorFragment()).commit()
    }
  }

  override fun onStop() {
    super.onStop()
    val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as CalculatorFragment?
    if (fragment?.view != null && Prefs.getPreferences(this).getBoolean("calculator_state", true)) {
      // Saved with REPLACE into row id 1, so each stop overwrites the one stored state; the write
      // runs on the main thread.
      DatabaseProvider.getDatabase().calculatorDao().save(CalculatorRow(fragment.calculator.toJson()))
    }
  }
}
