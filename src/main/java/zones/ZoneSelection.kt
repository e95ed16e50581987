package zones

/** A time zone picked from the zone list; code is a ZoneId id. */
class ZoneSelection(val code: String)

interface ZoneSelectorCallback {
  fun onZoneSelected(zone: ZoneSelection)
}
