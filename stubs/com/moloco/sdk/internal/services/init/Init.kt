// Stand-in for the Moloco ad SDK's init cache (h_2) and its parameters (a_2).
package com.moloco.sdk.internal.services.init

import android.content.SharedPreferences

class h_2(@JvmField val a: SharedPreferences)

/** The init cache's parameters for mediation [b]. */
class a_2(@JvmField val b: String) {
    /** The preference key of this mediation's cached response. */
    fun a(): String? = "init_response_$b"
}
