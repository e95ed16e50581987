// Stand-in for the Moloco ad SDK's show state (s_2) and ad listener (y_2).
package com.moloco.sdk.internal.publisher

import com.moloco.sdk.internal.ortb.model.h0_2
import com.moloco.sdk.internal.w_2
import com.moloco.sdk.publisher.MolocoAd

class AdDisplay(@JvmField val d: String?)

class DisplayData(@JvmField val d: AdDisplay?)

/** The show state of ad unit [c_3]; [displays] holds the display data per key. */
class s_2(@JvmField val c_3: String, @JvmField val l: Any?, private val displays: Map<Any?, DisplayData>) {
    @JvmField
    var j = false

    companion object {
        @JvmStatic
        fun a(self: s_2, key: Any?): DisplayData? = self.displays[key]
    }
}

interface f1

class y_2 : f1 {
    val calls = ArrayList<List<Any?>>()

    /** The ad was shown. */
    fun c(ad: MolocoAd, adId: String?) {
        calls += listOf(ad, adId)
    }

    /** The ad was loaded for [listener]. */
    fun a(ad: w_2, listener: h0_2) {
        calls += listOf(ad, listener)
    }
}
