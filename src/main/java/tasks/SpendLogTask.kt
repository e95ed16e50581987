package tasks

import storage.CalculatorDatabase
import storage.LedgerEntry

/** Writes a spend of amount coins, with its event text, to the ledger. */
class SpendLogTask(private val amount: Long, private val database: CalculatorDatabase,
    private val event: String) : Runnable {

  override fun run() {
    database.calculatorDao().insert(LedgerEntry(-amount, event, System.currentTimeMillis()))
  }
}
