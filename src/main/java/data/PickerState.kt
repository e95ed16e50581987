package data

/**
 * Which calendar the pickers act on ("pickerOne" or "pickerTwo") and which of its fields were
 * picked since the last commit. The constructor's arguments are not used.
 */
class PickerState(code: Int, flag: Boolean) {

  var dateSelected = false
  var timeSelected = false
  var zoneSelected = false
  var lastPicker = ""
  var selectedPicker = ""

  fun isDateSelected() = dateSelected

  fun isTimeSelected() = timeSelected

  fun isZoneSelected() = zoneSelected

  fun select(key: String) {
    selectedPicker = key
  }
}
