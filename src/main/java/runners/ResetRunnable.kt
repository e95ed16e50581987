package runners

import app.calculator.ui.CalculatorFragment

/**
 * Clock sync (kind 19): keeps each synced calendar at the current time, in its own zone, and runs
 * again every second while a calendar is synced.
 */
class ResetRunnable(private val target: Any, private val kind: Int) : Runnable {

  override fun run() {
    val fragment = target as CalculatorFragment
    val calculator = fragment.calculator
    fragment.handler.removeCallbacks(this)
    if (!calculator.calendarOneSync && !calculator.calendarTwoSync) return
    if (calculator.calendarOneSync) fragment.resetFirstDateTime(false)
    if (calculator.calendarTwoSync) fragment.resetSecondDateTime(false)
    fragment.refreshResults()
    fragment.handler.postDelayed(this, 1000)
  }
}
