/*
 * Acts on one result row: either copies its formatted amount and unit to the clipboard or shows
 * them above the summary of the whole span.
 */
package app.calculator.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.view.View
import androidx.appcompat.app.AlertDialog
import helpers.FormatUtils
import model.CalculatorState

/** Code 0 copies the row's "amount unit" to the clipboard; code 1 shows it with the summary. */
class ResultClickListener(private val fragment: CalculatorFragment,
    private val result: CalculatorState.Result, private val code: Int) : View.OnClickListener {

  override fun onClick(v: View) {
    val context = fragment.requireContext()
    // For example amount 1470 and unit "minutes" give "1,470 minutes" where the locale groups by
    // thousands.
    val text = "${FormatUtils.formatNumber(result.amount)} ${result.unit}"
    if (code == 0) {
      context.getSystemService(ClipboardManager::class.java)
          .setPrimaryClip(ClipData.newPlainText(result.unit, text))
    } else {
      // The summary is computed afresh from the calculator's current dates, not taken from the
      // row.
      AlertDialog.Builder(context)
          .setTitle(text)
          .setMessage(fragment.calculator.calculateResults(context).summary)
          .setPositiveButton(android.R.string.ok, null)
          .show()
    }
  }
}
