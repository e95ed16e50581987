// Stand-in for the Appodeal ad SDK's IAB consent reader.
package com.appodeal.ads.regulator.shared

import android.content.SharedPreferences

class b_2 {
    /** The preferences of the last refresh. */
    var source: SharedPreferences? = null
    var c: String? = null
    var d: String? = null
    var e: String? = null
    var f: String? = null

    /** Refreshes from [prefs] before a read. */
    fun b(prefs: SharedPreferences) {
        source = prefs
    }

    companion object {
        /** The value stored under [key], as text. */
        @JvmStatic
        fun a(self: b_2, prefs: SharedPreferences, key: String): String? = prefs.all[key]?.toString()
    }
}
