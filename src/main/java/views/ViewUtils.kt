package views

import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

object ViewUtils {

  fun hideKeyboard(fragment: Fragment) {
    val view = fragment.view ?: return
    view.context.getSystemService(InputMethodManager::class.java)
        .hideSoftInputFromWindow(view.windowToken, 0)
  }

  fun setTitle(fragment: Fragment, @StringRes title: Int) {
    fragment.requireActivity().setTitle(title)
  }

  /** Clears the field's text, which its text watchers see as a change. */
  fun clearText(field: EditText) {
    field.text.clear()
  }
}
