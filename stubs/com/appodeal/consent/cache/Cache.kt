// Stand-in for the Appodeal consent SDK's consent sources and their preferences.
package com.appodeal.consent.cache

import android.content.SharedPreferences

/** A consent source, stored under the key [a]. */
class e(@JvmField val a: String)

class c(@JvmField val a: SharedPreferences)

object d_2 {
    /** The consent source kept in Base64 under "stack_consent_data". */
    @JvmField
    val c = e("stack_consent_data")
}
