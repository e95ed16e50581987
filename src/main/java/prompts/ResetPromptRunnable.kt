package prompts

import androidx.fragment.app.Fragment
import app.calculator.R
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt

/** Kind 23: points the user at the reset button once the first results are shown. */
class ResetPromptRunnable(private val target: Any, private val kind: Int) : Runnable {

  override fun run() {
    val activity = (target as Fragment).activity ?: return
    MaterialTapTargetPrompt.Builder(activity)
        .setTarget(R.id.calendar_difference)
        .setPrimaryText(R.string.util_reset)
        .setSecondaryText(R.string.util_reset_summary)
        .show()
  }
}
