package app.calculator.ui

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.text.format.DateFormat
import android.view.View
import androidx.appcompat.app.AlertDialog
import java.time.ZoneId
import zones.ZoneSelection

/**
 * Opens the date (mode 0), time (1) or zone (2) picker of the calendar with this key, seeded from
 * it, once the coin balance allows it.
 */
class PickerClickListener(private val fragment: CalculatorFragment, private val key: String,
    private val mode: Int) : View.OnClickListener {

  override fun onClick(v: View) {
    if (!fragment.checkCoins()) return
    fragment.selectPicker(key)
    val time = fragment.getSelectedTime()
    val context = fragment.requireContext()
    when (mode) {
      0 -> DatePickerDialog(context, fragment, time.year, time.monthValue - 1, time.dayOfMonth).show()
      1 -> TimePickerDialog(context, fragment, time.hour, time.minute,
          DateFormat.is24HourFormat(context)).show()
      else -> {
        val zones = ZoneId.getAvailableZoneIds().sorted().toTypedArray()
        AlertDialog.Builder(context)
            .setItems(zones) { _, which -> fragment.onZoneSelected(ZoneSelection(zones[which])) }
            .show()
      }
    }
  }
}
