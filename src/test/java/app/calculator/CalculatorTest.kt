/*
 * Robolectric tests that drive the calculator activity end to end: they build MainActivity, reach
 * its CalculatorFragment, click or type into its views and dialogs, and check the shown text, the
 * started intents and the coin ledger in the Room database. Posted work runs only when idle()
 * drains the main looper, so most steps click, then idle, then assert. Each test starts its own
 * activity through start(), and spends() and await() wait for database work done off the main
 * thread before the ledger or balance is checked.
 */
package app.calculator

import android.app.AlertDialog as PlatformAlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.provider.AlarmClock
import android.provider.CalendarContract
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.calculator.ui.CalculatorFragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.maltaisn.calcdialog.CalcDialog
import java.math.BigDecimal
import java.time.Duration
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import prefs.Prefs
import storage.DatabaseProvider
import storage.LedgerEntry
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt

@RunWith(RobolectricTestRunner::class)
class CalculatorTest {

  private lateinit var controller: ActivityController<MainActivity>
  /**
   * These getters look the activity and fragment up on each use, so after recreate() they reach
   * the new instances.
   */
  private val activity get() = controller.get()
  private val fragment get() =
    activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as CalculatorFragment
  private val dao get() = DatabaseProvider.getDatabase().calculatorDao()

  private fun start() {
    // setup() takes the activity through create, start, resume and visible; idle() then runs
    // anything the fragment posted.
    controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    idle()
  }

  private fun idle() = shadowOf(Looper.getMainLooper()).idle()
  private fun view(id: Int): View = activity.findViewById(id)
  private fun text(id: Int, parent: View = activity.window.decorView) =
    parent.findViewById<TextView>(id).text.toString()
  /**
   * Both calendar views contain a checkbox with the same id, so the lookup is made inside the
   * given calendar.
   */
  private fun check(calendar: Int) = view(calendar).findViewById<CheckBox>(R.id.calendar_check)
  /**
   * A positive ledger entry; the balance is the sum of all amounts, so this raises it by amount.
   */
  private fun addCoins(amount: Long) = dao.insert(LedgerEntry(amount, "test", 0))

  /** Spends written to the ledger, once the spend tasks have run. */
  private fun spends(): Int {
    // Queues a marker on Room's serial transaction executor and waits for it, so tasks queued
    // there earlier have finished before the negative, spend, rows are counted.
    val done = CountDownLatch(1)
    DatabaseProvider.getDatabase().transactionExecutor.execute { done.countDown() }
    done.await()
    return DatabaseProvider.getDatabase().query("SELECT COUNT(*) FROM coin_ledger WHERE amount < 0", null)
      .use { it.moveToFirst(); it.getInt(0) }
  }

  private fun click(calendar: Int, picker: Int) {
    view(calendar).findViewById<View>(picker).performClick()
    idle()
  }

  /**
   * Drives all three pickers of one calendar; date is "yyyy-MM-dd", and the month is lowered by
   * one because DatePickerDialog counts months from 0.
   */
  private fun pick(calendar: Int, date: String, hour: Int, minute: Int, zone: String) {
    val (year, month, day) = date.split("-").map { it.toInt() }
    click(calendar, R.id.date_picker)
    (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(year, month - 1, day) }
      .getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
    click(calendar, R.id.time_picker)
    (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(hour, minute) }
      .getButton(TimePickerDialog.BUTTON_POSITIVE).performClick()
    click(calendar, R.id.time_zone_picker)
    val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
    // The position is found in the sorted id list, the same order the zone dialog lists its items
    // in.
    list.performItemClick(null, ZoneId.getAvailableZoneIds().sorted().indexOf(zone), 0)
    idle()
  }

  /**
   * Reads each row of the results table as "amount unit", in display order.
   */
  private fun rows() = (view(R.id.results_table) as ViewGroup).let { table ->
    (0 until table.childCount).map { text(R.id.result_amount, table.getChildAt(it)) + " " + text(R.id.result_unit, table.getChildAt(it)) }
  }

  /**
   * Today's date in the system zone, in the date pattern the calendars display.
   */
  private fun today() = ZonedDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("EEE, d MMM yyyy"))

  @Test
  fun startShowsBothCalendarsAtNowAndTheButtonResets() {
    start()
    for (calendar in listOf(R.id.calendar_one, R.id.calendar_two)) {
      assertEquals(today(), text(R.id.date_picker_day, view(calendar)))
      assertEquals(ZoneId.systemDefault().id, text(R.id.time_zone_picker_name, view(calendar)).substringBefore(" ("))
    }
    // No handler for the alarm intent is registered here, so its button stays hidden.
    assertEquals(View.GONE, view(R.id.set_alarm_button).visibility)
    fragment.calculator.calendarOne = ZonedDateTime.parse("2001-02-03T04:05Z")
    // The reset button brings the first calendar back to the current time.
    view(R.id.calendar_difference).performClick()
    assertTrue(Duration.between(fragment.calculator.calendarOne, ZonedDateTime.now()).abs().toMinutes() < 2)
  }

  @Test
  fun picksSetBothCalendarsAndTheDifferenceAcrossZones() {
    start()
    // Coins so the pickers open their dialogs instead of the balance dialog.
    addCoins(10)
    pick(R.id.calendar_one, "2024-01-01", 10, 0, "UTC")
    // Etc/GMT-2 is UTC+2, so 12:30 there is 10:30 UTC: 24 hours 30 minutes after the first time,
    // giving 1,470 minutes and 88,200 seconds.
    pick(R.id.calendar_two, "2024-01-02", 12, 30, "Etc/GMT-2")
    assertEquals("Tue, 2 Jan 2024", text(R.id.date_picker_day, view(R.id.calendar_two)))
    assertEquals("12:30 PM", text(R.id.time_picker_hour, view(R.id.calendar_two)))
    assertEquals("Etc/GMT-2 (+02:00)", text(R.id.time_zone_picker_name, view(R.id.calendar_two)))
    assertEquals("1 day, 30 minutes", text(R.id.results_difference))
    assertEquals(listOf("0 years", "0 months", "0 weeks", "1 day", "24 hours", "1,470 minutes",
      "88,200 seconds", "88,200,000 milliseconds"), rows())
    // The date pick on calendar two followed one on calendar one, so it committed that result.
    assertEquals(1, spends())
  }

  @Test
  fun typedAmountsAddToTheFirstCalendarAndTheSecondFollows() {
    start()
    fragment.calculator.calendarOne = ZonedDateTime.parse("2024-03-10T08:00Z[UTC]")
    // Setting text fires the field's watcher at once, with no idle needed.
    view(R.id.days_edit_text).let { (it as TextView).text = "2" }
    view(R.id.hours_edit_text).let { (it as TextView).text = "-3" }
    // Text that is not a number counts as 0.
    view(R.id.minutes_edit_text).let { (it as TextView).text = "-" }
    assertEquals(View.VISIBLE, view(R.id.results_impact).visibility)
    // 08:00 plus 2 days and minus 3 hours is 05:00 on 12 March, 45 hours later, shown as 1 day, 21
    // hours.
    assertEquals("Tue, 12 Mar 2024 5:00 AM UTC", text(R.id.results_date))
    // The second calendar takes the first one's date.
    assertEquals("Sun, 10 Mar 2024", text(R.id.date_picker_day, view(R.id.calendar_two)))
    assertEquals("1 day, 21 hours", text(R.id.results_difference))
  }

  @Test
  fun endIconOpensTheCalculatorAndItsValueFillsTheField() {
    start()
    // The weeks field's end icon; weeks is index 5 of the amounts, so its request code is 6.
    view(R.id.weeks_balance).findViewById<View>(com.google.android.material.R.id.text_input_end_icon).performClick()
    idle()
    val dialog = fragment.childFragmentManager.findFragmentByTag("calcDialog") as CalcDialog
    assertEquals(6, dialog.settings.requestCode)
    // Calls the fragment's value callback directly with request code 6 instead of using the
    // dialog's keys.
    fragment.onValueEntered(6, BigDecimal("3"))
    assertEquals("3", text(R.id.weeks_edit_text))
    assertEquals("3 weeks", text(R.id.results_difference))
  }

  @Test
  fun swapTradesTheCalendars() {
    start()
    fragment.calculator.calendarOne = ZonedDateTime.parse("2020-05-06T07:08Z[UTC]")
    // The compare button swaps the calendars, so today's date moves to calendar two.
    view(R.id.calendar_compare).performClick()
    assertEquals("Wed, 6 May 2020", text(R.id.date_picker_day, view(R.id.calendar_two)))
    assertEquals(today(), text(R.id.date_picker_day, view(R.id.calendar_one)))
  }

  @Test
  fun clockSyncIsExclusiveAndFollowsNowUntilUnchecked() {
    start()
    val old = ZonedDateTime.parse("2000-01-01T00:00Z[UTC]")
    fragment.calculator.calendarOne = old
    // Ticking calendar one after calendar two unticks calendar two: only one calendar syncs at a
    // time.
    check(R.id.calendar_two).isChecked = true
    check(R.id.calendar_one).isChecked = true
    assertFalse(check(R.id.calendar_two).isChecked)
    // Running the posted sync moves calendar one to now.
    idle()
    assertEquals(today(), text(R.id.date_picker_day, view(R.id.calendar_one)))
    check(R.id.calendar_one).isChecked = false
    fragment.calculator.calendarOne = old
    // Three seconds of looper time pass with no sync left, so the old value stays.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
    assertEquals(old, fragment.calculator.calendarOne)
  }

  @Test
  fun resetCommitsThenClearsEverything() {
    start()
    (view(R.id.days_edit_text) as TextView).text = "4"
    check(R.id.calendar_two).isChecked = true
    // The sync runs first; the ticked box still leaves the result to be charged by the reset.
    idle()
    fragment.calculator.calendarOne = ZonedDateTime.parse("2000-01-01T00:00Z[UTC]")
    // Reset charges one spend for the pending result, then empties the fields, unticks sync and
    // hides the results.
    view(R.id.calendar_difference).performClick()
    assertEquals(1, spends())
    assertEquals("", text(R.id.days_edit_text))
    assertFalse(check(R.id.calendar_two).isChecked)
    assertEquals(today(), text(R.id.date_picker_day, view(R.id.calendar_one)))
    assertEquals(View.GONE, view(R.id.results).visibility)
  }

  @Test
  fun doneSharesTheCalculationAndSpendsItOnce() {
    start()
    // Three days back, so every span is negative and the summary starts with -3 days.
    fragment.calculator.calendarTwo = fragment.calculator.calendarOne.minusDays(3)
    fragment.refreshResults()
    view(R.id.done_button).performClick()
    idle()
    val dialog = fragment.childFragmentManager.findFragmentByTag("shareDialog") as DialogFragment
    val shared = text(R.id.share_text, dialog.requireView())
    assertTrue(shared, shared.startsWith("-3 days"))
    dialog.requireView().findViewById<View>(R.id.share_button).performClick()
    // The chooser wraps the send intent in EXTRA_INTENT; its text must match what the dialog
    // shows.
    val chooser = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
    assertEquals(shared, chooser.getStringExtra(Intent.EXTRA_TEXT))
    val toolbar = dialog.requireView().findViewById<androidx.appcompat.widget.Toolbar>(R.id.share_toolbar)
    assertTrue(toolbar.menu.performIdentifierAction(2131362924, 0))
    idle()
    assertFalse(dialog.isAdded)
    // A reset after the share adds no second spend, so the calculation is charged once.
    view(R.id.calendar_difference).performClick()
    assertEquals(1, spends())
    val spend = FirebaseAnalytics.events.last { it.first == "spend_coins" }
    assertEquals(1L, spend.second!!.getLong("amount"))
  }

  @Test
  fun scheduleButtonsShowOnlyWithAHandlerAndStartItsIntent() {
    val intents = listOf(Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI),
      Intent(AlarmClock.ACTION_SET_ALARM), Intent(AlarmClock.ACTION_SET_TIMER))
    // Registers a handler for each intent so the FormatUtils checks find one and the buttons show.
    val packages = shadowOf(org.robolectric.RuntimeEnvironment.getApplication().packageManager)
    for (intent in intents) {
      packages.addResolveInfoForIntent(intent, ResolveInfo().apply {
        activityInfo = ActivityInfo().apply { packageName = "clock"; name = "Clock" }
      })
    }
    start()
    fragment.calculator.calendarOne = ZonedDateTime.parse("2024-01-01T10:00Z[UTC]")
    fragment.calculator.calendarTwo = ZonedDateTime.parse("2024-01-01T10:30Z[UTC]")
    fragment.refreshResults()
    val started = listOf(R.id.set_calendar_button, R.id.set_alarm_button, R.id.set_timer_button).map {
      assertEquals(View.VISIBLE, view(it).visibility)
      view(it).performClick()
      shadowOf(activity).nextStartedActivity
    }
    assertEquals("30 minutes", started[0].getStringExtra(CalendarContract.Events.TITLE))
    // 10:30 UTC on 1 January 2024 in epoch milliseconds, the second calendar's time.
    assertEquals(1704105000000L, started[0].getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0))
    assertEquals(10, started[1].getIntExtra(AlarmClock.EXTRA_HOUR, 0))
    // Thirty minutes in seconds.
    assertEquals(1800, started[2].getIntExtra(AlarmClock.EXTRA_LENGTH, 0))
  }

  @Test
  fun resultRowCopiesItsTextAndShowsInsights() {
    start()
    fragment.calculator.calendarTwo = fragment.calculator.calendarOne.plusHours(5)
    fragment.refreshResults()
    // Rows run years, months, weeks, days, hours, so child 4 is the hours row.
    val hours = (view(R.id.results_table) as ViewGroup).getChildAt(4)
    hours.findViewById<View>(R.id.save_result).performClick()
    val clipboard = activity.getSystemService(ClipboardManager::class.java)
    assertEquals("5 hours", clipboard.primaryClip!!.getItemAt(0).text)
    hours.findViewById<View>(R.id.insights_button).performClick()
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    // Title and message match because a 5-hour span has only one non-zero part.
    assertEquals("5 hours", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
    assertEquals("5 hours", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
  }

  @Test
  fun coinsShowInTheMenuAndGateThePickers() {
    start()
    fragment.calculator.calendarTwo = fragment.calculator.calendarOne.plusDays(1)
    // A reset with a 1-day result and an empty ledger spends one coin, leaving -1.
    view(R.id.calendar_difference).performClick()
    // The balance query delivers off the main thread, so the test polls instead of idling once.
    await { fragment.rewardViewModel.balance.value == -1L }
    assertEquals("Coins: -1", shadowOf(activity).optionsMenu.findItem(R.id.menu_rewards).title)
    click(R.id.calendar_one, R.id.date_picker)
    // With a negative balance the picker opens the balance dialog and no date picker.
    assertNotNull(fragment.childFragmentManager.findFragmentByTag("CoinsBalanceFragment"))
    assertNull(ShadowDialog.getLatestDialog() as? DatePickerDialog)
    // 3 coins bring the sum from -1 to 2, which lets the picker open.
    addCoins(3)
    await { fragment.rewardViewModel.balance.value == 2L }
    click(R.id.calendar_one, R.id.date_picker)
    assertTrue(ShadowDialog.getLatestDialog() is DatePickerDialog)
    shadowOf(activity).clickMenuItem(R.id.menu_rewards)
    idle()
    val balance = fragment.childFragmentManager.fragments.last() as DialogFragment
    assertEquals("Coins: 2", balance.requireDialog().findViewById<TextView>(android.R.id.message).text.toString())
  }

  @Test
  fun helpShowsTheTourAndTheResetPromptShowsOnce() {
    start()
    shadowOf(activity).clickMenuItem(R.id.menu_show_help)
    idle()
    assertEquals(listOf("Dates. Tap the date, time or zone of a calendar to change it."), prompts())
    fragment.calculator.calendarTwo = fragment.calculator.calendarOne.plusDays(1)
    fragment.refreshResults()
    // Two refreshes still add only one reset prompt after the help prompt.
    fragment.refreshResults()
    idle()
    assertEquals(2, prompts().size)
    assertTrue(prompts()[1].startsWith("Reset."))
  }

  @Test
  fun recreationRestoresTheCalculationAndSelectedPicker() {
    start()
    click(R.id.calendar_two, R.id.time_picker)
    ShadowDialog.getLatestDialog().dismiss()
    fragment.calculator.calendarOne = ZonedDateTime.parse("2001-02-03T04:05Z[UTC]")
    // With storing on stop turned off, the restored values can only come from the saved instance
    // state.
    Prefs.getPreferences(activity).edit().putBoolean("calculator_state", false).commit()
    controller.recreate()
    idle()
    // The time picker of calendar two selected pickerTwo, and that choice survives recreation.
    assertEquals("pickerTwo", fragment.picker.selectedPicker)
    assertEquals(ZonedDateTime.parse("2001-02-03T04:05Z[UTC]"), fragment.calculator.calendarOne)
    assertEquals("Sat, 3 Feb 2001", text(R.id.date_picker_day, view(R.id.calendar_one)))
    assertEquals(8, rows().size)
    check(R.id.calendar_one).isChecked = true
    controller.recreate()
    assertTrue(check(R.id.calendar_one).isChecked)
  }

  @Test
  fun storedStateComesBackAtStartUnlessTurnedOff() {
    start()
    (view(R.id.days_edit_text) as TextView).text = "7"
    fragment.calculator.calendarOne = ZonedDateTime.parse("2001-02-03T04:05Z[UTC]")
    check(R.id.calendar_two).isChecked = true
    controller.pause().stop()
    start()
    // The first stop stored the state, and this new activity reads it back, ticked sync included.
    assertEquals("Sat, 3 Feb 2001", text(R.id.date_picker_day, view(R.id.calendar_one)))
    assertEquals("7", text(R.id.days_edit_text))
    assertTrue(check(R.id.calendar_two).isChecked)
    controller.pause().stop()
    Prefs.getPreferences(activity).edit().putBoolean("calculator_state", false).commit()
    // The row from the first stop is still stored, so this expects start to skip it while the
    // preference is off.
    start()
    assertEquals(today(), text(R.id.date_picker_day, view(R.id.calendar_one)))
    assertEquals("", text(R.id.days_edit_text))
  }

  private fun await(condition: () -> Boolean) {
    // Polls up to 100 times, 50 ms apart, idling the looper each time so LiveData deliveries reach
    // observers; the final assert reports a timeout.
    repeat(100) { if (condition()) return; Thread.sleep(50); idle() }
    assertTrue(condition())
  }

  /**
   * Tap-target prompts are looked for among the decor view's children, and each one's content
   * description is compared as its text.
   */
  private fun prompts() = (activity.window.decorView as ViewGroup).let { decor ->
    (0 until decor.childCount).map { decor.getChildAt(it) }.filterIsInstance<MaterialTapTargetPrompt.PromptView>()
      .map { it.contentDescription }
  }
}
