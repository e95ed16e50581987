package storage

import androidx.sqlite.SQLiteConnection
import model.CalculatorState

/** Reads the stored calculator state on a connection (kind 5), or null when none is stored. */
class StoredStateQuery(private val dao: CalculatorDao, private val kind: Int) : (SQLiteConnection) -> CalculatorState? {

  override fun invoke(connection: SQLiteConnection): CalculatorState? =
      connection.prepare(CalculatorDao.SELECT_STATE).use {
        if (it.step()) CalculatorState(it.getText(0)) else null
      }
}
