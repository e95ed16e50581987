// Stand-in for the ad SDK's preference writer.
package prefs

import android.content.SharedPreferences

object SharedPrefs {
    @JvmStatic
    fun putString(prefs: SharedPreferences, key: String?, value: String?) {
        prefs.edit().putString(key, value).apply()
    }
}
