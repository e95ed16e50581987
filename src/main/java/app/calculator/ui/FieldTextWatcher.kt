package app.calculator.ui

import android.text.Editable
import android.text.TextWatcher

/**
 * Puts the text of amount field index (0..7, milliseconds to years) into the calculation; an
 * empty or unreadable text counts as 0. Leaving the difference mode spends its result first.
 */
class FieldTextWatcher(private val fragment: CalculatorFragment, private val index: Int) : TextWatcher {

  override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

  override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

  override fun afterTextChanged(s: Editable) {
    val amount = s.toString().toLongOrNull() ?: 0L
    val field = fragment.calculator.amounts[index]
    if (field.get() != amount) {
      CalculatorFragment.commitDifference(fragment)
      field.set(amount)
    }
    CalculatorFragment.alignSecondDate(fragment)
  }
}
