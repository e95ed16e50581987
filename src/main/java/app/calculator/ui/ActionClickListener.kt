package app.calculator.ui

import android.view.View
import app.calculator.R
import com.maltaisn.calcdialog.CalcDialog
import java.math.BigDecimal

/**
 * Code 0 swaps the two calendars. Codes 1..8 open the calculator dialog for the amount fields,
 * milliseconds to years, with that code as its request code.
 */
class ActionClickListener(private val fragment: CalculatorFragment, private val code: Int) :
    View.OnClickListener {

  override fun onClick(v: View) {
    val calculator = fragment.calculator
    if (code == 0) {
      val first = calculator.calendarOne
      calculator.calendarOne = calculator.calendarTwo
      calculator.calendarTwo = first
      fragment.showDateTime(fragment.requireView().findViewById(R.id.calendar_one), calculator.calendarOne)
      fragment.showDateTime(fragment.requireView().findViewById(R.id.calendar_two), calculator.calendarTwo)
      fragment.refreshResults()
    } else {
      val dialog = CalcDialog()
      dialog.settings.setRequestCode(code)
          .setInitialValue(BigDecimal.valueOf(calculator.amounts[code - 1].get()))
      dialog.show(fragment.childFragmentManager, "calcDialog")
    }
  }
}
