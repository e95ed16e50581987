/*
 * Shows the opener's coin balance in an alert and keeps the message current while the dialog is
 * open.
 */
package coins

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.calculator.R
import viewmodels.RewardViewModel

/** Shows the coin balance of the screen that opened it. */
class CoinsBalanceDialog : DialogFragment() {

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    // Scoped to the parent fragment, so this reads the same RewardViewModel instance as the screen
    // that opened it.
    val balance = ViewModelProvider(requireParentFragment()).get(RewardViewModel::class.java).balance
    val dialog = AlertDialog.Builder(requireContext())
        .setMessage(getString(R.string.util_rewards_balance, balance.value))
        .setPositiveButton(android.R.string.ok, null)
        .create()
    // With the dialog fragment as owner, the message is rewritten on each balance change until the
    // fragment is destroyed.
    balance.observe(this) { dialog.setMessage(getString(R.string.util_rewards_balance, it)) }
    return dialog
  }
}
