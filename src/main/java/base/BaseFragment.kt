package base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment

/** A screen that attaches its listeners, then observes the coin balance, once its view exists. */
abstract class BaseFragment : Fragment() {

  abstract fun setUpListeners()

  abstract fun observeRewards()

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    setUpListeners()
    observeRewards()
  }
}
