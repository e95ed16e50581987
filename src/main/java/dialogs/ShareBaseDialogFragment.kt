/*
 * Inflates the share layout and its toolbar menu, routing menu clicks through a CallbackAdapter
 * built with this fragment and 0x01; subclasses may replace that listener.
 */
package dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import app.calculator.R
import app.callbacks.CallbackAdapter

/** A share dialog whose toolbar's close item (id 2131362924) dismisses it. */
open class ShareBaseDialogFragment : DialogFragment() {

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?): View = inflater.inflate(R.layout.dialog_share, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    val toolbar = view.findViewById<Toolbar>(R.id.share_toolbar)
    toolbar.inflateMenu(R.menu.share_menu)
    toolbar.setOnMenuItemClickListener(CallbackAdapter(this, 0x01))
  }
}
