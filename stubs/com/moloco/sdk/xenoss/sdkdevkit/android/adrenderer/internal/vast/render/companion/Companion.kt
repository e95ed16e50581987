// Stand-in for the Moloco ad SDK's companion render events and companion ad.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.o1_2

sealed class e

/** A click at [a]. */
class d_2(@JvmField val a: Any?) : e()

object a_2 : e()

object c : e()

object b_2 : e()

/** A VAST companion ad with its tracking URLs. */
class VastCompanion(@JvmField val trackingUrls: List<String>?, @JvmField val tracker: o1_2) {
    var completed = false

    fun complete() {
        completed = true
    }
}
