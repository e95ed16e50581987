package viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import storage.DatabaseProvider

class RewardViewModel : ViewModel() {

  /** The coin balance; null while the ledger is empty. */
  val balance: LiveData<Long?> = DatabaseProvider.getDatabase().calculatorDao().balance()
}
