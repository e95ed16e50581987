package model

import android.content.Context
import app.calculator.R
import org.json.JSONArray
import org.json.JSONObject
import java.time.Instant
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit

/**
 * One calculation: two zoned date-times to compare, or amounts to add to the first one. Negative
 * amounts subtract.
 */
class CalculatorState() {

  var calendarOne: ZonedDateTime = ZonedDateTime.now().truncatedTo(ChronoUnit.MINUTES)
  var calendarTwo: ZonedDateTime = calendarOne
  var startInstant: Instant = Instant.MIN
  var endInstant: Instant = Instant.MIN
  var amountMs = 0L
  var amountSec = 0L
  var amountMin = 0L
  var amountHour = 0L
  var amountDay = 0L
  var amountWeek = 0L
  var amountMonth = 0L
  var amountYear = 0L
  var calendarOneSync = false
  var calendarTwoSync = false
  var lastUpdate = 0L

  /** The amounts from milliseconds to years, in the order of the amount fields. */
  val amounts
    get() = listOf(::amountMs, ::amountSec, ::amountMin, ::amountHour, ::amountDay, ::amountWeek,
        ::amountMonth, ::amountYear)

  /** The first calendar plus every amount, largest unit first. */
  val calendarDone: ZonedDateTime
    get() = UNITS.reversed().zip(amounts.reversed())
        .fold(calendarOne) { time, (unit, amount) -> time.plus(amount.get(), unit) }

  val calculator1Time: ZonedDateTime
    get() = calendarOne

  val calculator2Time: ZonedDateTime
    get() = if (isAddSubject()) calendarDone else calendarTwo

  constructor(json: String) : this() {
    val o = JSONObject(json)
    calendarOne = ZonedDateTime.parse(o.getString("calendarOne"))
    calendarTwo = ZonedDateTime.parse(o.getString("calendarTwo"))
    startInstant = Instant.parse(o.getString("startInstant"))
    endInstant = Instant.parse(o.getString("endInstant"))
    amounts.forEachIndexed { i, amount -> amount.set(o.getJSONArray("amounts").getLong(i)) }
    calendarOneSync = o.getBoolean("calendarOneSync")
    calendarTwoSync = o.getBoolean("calendarTwoSync")
    lastUpdate = o.getLong("lastUpdate")
  }

  fun toJson(): String = JSONObject()
      .put("calendarOne", calendarOne.toString())
      .put("calendarTwo", calendarTwo.toString())
      .put("startInstant", startInstant.toString())
      .put("endInstant", endInstant.toString())
      .put("amounts", JSONArray(amounts.map { it.get() }))
      .put("calendarOneSync", calendarOneSync)
      .put("calendarTwoSync", calendarTwoSync)
      .put("lastUpdate", lastUpdate)
      .toString()

  fun isAddSubject() = amounts.any { it.get() != 0L }

  fun isDone() = isAddSubject() || calendarOne.toInstant() != calendarTwo.toInstant()

  /** Records the spent span, so a reset does not charge for it again. */
  fun markSpent() {
    startInstant = calculator1Time.toInstant()
    endInstant = calculator2Time.toInstant()
    lastUpdate = System.currentTimeMillis()
  }

  fun getTitle(context: Context) = calculateResults(context).summary

  /**
   * One row per unit, years to milliseconds, each the whole span in that unit, and a summary that
   * splits the span into its non-zero parts, largest unit first.
   */
  fun calculateResults(context: Context): Results {
    val names = context.resources.getStringArray(R.array.calculator_units)
    // "days" becomes "day" for one of it.
    fun unit(index: Int, amount: Long) =
        if (amount == 1L || amount == -1L) names[index].dropLast(1) else names[index]
    val items = UNITS.indices.reversed().map {
      val amount = UNITS[it].between(calculator1Time, calculator2Time)
      Result(unit(it, amount), amount)
    }
    var time = calculator1Time
    val parts = UNITS.indices.reversed().mapNotNull {
      val amount = UNITS[it].between(time, calculator2Time)
      time = time.plus(amount, UNITS[it])
      if (amount == 0L) null else "$amount " + unit(it, amount)
    }
    return Results(parts.ifEmpty { listOf("0 " + names[0]) }.joinToString(", "), items)
  }

  class Result(val unit: String, val amount: Long)

  class Results(val summary: String, val items: List<Result>)

  companion object {
    val UNITS = listOf(ChronoUnit.MILLIS, ChronoUnit.SECONDS, ChronoUnit.MINUTES, ChronoUnit.HOURS,
        ChronoUnit.DAYS, ChronoUnit.WEEKS, ChronoUnit.MONTHS, ChronoUnit.YEARS)
  }
}
