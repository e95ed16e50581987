// Stand-in for the Appodeal ad SDK's consent data, version, waterfall callback and ad records.
package com.appodeal.ads

/** The user's consent flags, as the SDK's caller gives them. */
interface RestrictedData {
    val isUserInGdprScope: Boolean
    val isUserHasConsent: Boolean
    val isUserInCcpaScope: Boolean
    val isUserAgeRestricted: Boolean
}

object Appodeal {
    const val VERSION = "3.4.0"

    @JvmStatic
    fun getVersion() = VERSION
}

/** Told when an ad type's waterfall finishes. */
class WaterfallCallback {
    val calls = ArrayList<List<Any?>>()

    fun onWaterfallFinish(adType: String, ad: Any?, loaded: Boolean) {
        calls += listOf(adType, ad, loaded)
    }
}

class w3_2(@JvmField val b: WaterfallCallback?)

class j6(@JvmField val s: Any?, @JvmField val w: Boolean, @JvmField val x: Boolean)
