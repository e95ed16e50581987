// Stand-in for the PubNative ad SDK's stored session impressions.
package net.pubnative.lite.sdk.prefs

import android.content.Context

class SessionImpressionPrefs(context: Context) {
    val prefs = context.getSharedPreferences("session_impressions", Context.MODE_PRIVATE)

    fun nukePrefs() {
        prefs.edit().clear().apply()
    }
}
