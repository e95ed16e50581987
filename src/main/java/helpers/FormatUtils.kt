/*
 * Turns a CalculatorState into intents for a calendar event, an alarm or a timer, checks whether
 * any installed app handles each intent, and formats date-times and integers for display.
 */
package helpers

import android.content.Context
import android.content.Intent
import android.provider.AlarmClock
import android.provider.CalendarContract
import android.text.format.DateFormat
import model.CalculatorState
import java.text.NumberFormat
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

object FormatUtils {

  fun canAddCalendarEvent(context: Context) = canHandle(context, calendarIntent())

  fun canSetAlarm(context: Context) = canHandle(context, Intent(AlarmClock.ACTION_SET_ALARM))

  fun canSetTimer(context: Context) = canHandle(context, Intent(AlarmClock.ACTION_SET_TIMER))

  /** Inserts an event titled with the calculation, from its first to its second date-time. */
  fun addCalendarEvent(context: Context, calculator: CalculatorState) {
    // The event runs from calculator1Time to calculator2Time in epoch milliseconds, so with any
    // amount set it ends at calendarDone rather than calendarTwo.
    context.startActivity(calendarIntent()
        .putExtra(CalendarContract.Events.TITLE, calculator.getTitle(context))
        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calculator.calculator1Time.toInstant().toEpochMilli())
        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calculator.calculator2Time.toInstant().toEpochMilli()))
  }

  fun setAlarm(context: Context, calculator: CalculatorState) {
    // Only the hour and minute of calendarDone are passed; with no amounts set that is the first
    // calendar's time, such as hour 10 for a 10:00 start.
    context.startActivity(Intent(AlarmClock.ACTION_SET_ALARM)
        .putExtra(AlarmClock.EXTRA_HOUR, calculator.calendarDone.hour)
        .putExtra(AlarmClock.EXTRA_MINUTES, calculator.calendarDone.minute)
        .putExtra(AlarmClock.EXTRA_MESSAGE, calculator.getTitle(context)))
  }

  /** A timer for the span, in seconds. */
  fun setTimer(context: Context, calculator: CalculatorState) {
    // The span in whole seconds between the two times, such as 1800 for 10:00 to 10:30; it is
    // negative when the second time is earlier.
    context.startActivity(Intent(AlarmClock.ACTION_SET_TIMER)
        .putExtra(AlarmClock.EXTRA_LENGTH,
            ChronoUnit.SECONDS.between(calculator.calculator1Time, calculator.calculator2Time).toInt())
        .putExtra(AlarmClock.EXTRA_MESSAGE, calculator.getTitle(context)))
  }

  /**
   * Joins the date, time and zone id patterns; for example "Tue, 12 Mar 2024 5:00 AM UTC" under a
   * 12-hour clock.
   */
  fun formatDateTime(context: Context, time: ZonedDateTime): CharSequence = time.format(
      DateTimeFormatter.ofPattern("${getDatePattern(context)} ${getTimePattern(context)} VV"))

  /**
   * Uses the default locale's integer format, so 88200000 becomes "88,200,000" in an English
   * locale.
   */
  fun formatNumber(amount: Long): CharSequence = NumberFormat.getIntegerInstance().format(amount)

  fun getDatePattern(context: Context) = "EEE, d MMM yyyy"

  fun getTimePattern(context: Context) = if (DateFormat.is24HourFormat(context)) "HH:mm" else "h:mm a"

  /** The zone id, with its offset when withOffset is set. */
  fun getZonePattern(context: Context, withOffset: Boolean) = if (withOffset) "VV (xxx)" else "VV"

  private fun calendarIntent() = Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)

  /**
   * resolveActivity returns null when no installed activity matches the intent.
   */
  private fun canHandle(context: Context, intent: Intent) =
      intent.resolveActivity(context.packageManager) != null
}
