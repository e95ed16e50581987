package observers

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

/** Kind 1: the balance changed, so the options menu is rebuilt to show it. */
class RewardObserver(private val target: Any, private val kind: Int) : Observer<Long?> {

  override fun onChanged(value: Long?) {
    (target as Fragment).activity?.invalidateOptionsMenu()
  }
}
