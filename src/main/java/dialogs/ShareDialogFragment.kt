/*
 * Rebuilds a calculation from the JSON in its arguments, shows its summary and every result row as
 * text, and offers that text to other apps through a send chooser.
 */
package dialogs

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.calculator.R
import app.callbacks.CallbackAdapter
import helpers.FormatUtils
import model.CalculatorState

/** Shows the calculation passed as "calculator" JSON and shares it as text. */
class ShareDialogFragment : ShareBaseDialogFragment() {

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Replaces the listener the base class set, so menu clicks reach an adapter built with 0x02
    // instead of 0x01.
    view.findViewById<Toolbar>(R.id.share_toolbar).setOnMenuItemClickListener(CallbackAdapter(this, 0x02))
    // The "calculator" argument is required; without it requireArguments or !! throws.
    val results = CalculatorState(requireArguments().getString("calculator")!!)
        .calculateResults(requireContext())
    // The summary and a blank line come first, then one "amount unit" per line from years down to
    // milliseconds.
    val text = results.items.joinToString("\n", results.summary + "\n\n") {
      "${FormatUtils.formatNumber(it.amount)} ${it.unit}"
    }
    view.findViewById<TextView>(R.id.share_text).text = text
    view.findViewById<View>(R.id.share_button).setOnClickListener {
      val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
      startActivity(Intent.createChooser(send, getString(R.string.calculator_share)))
    }
  }
}
