// Stand-in for the Moloco ad SDK's ad-level render events and companion renderer.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad

import android.webkit.WebView
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.VastCompanion

interface AdEvent

enum class a_2 : AdEvent { a, b }

/** A click at [a]. */
class b_2(val a: Any?) : AdEvent

/** Renders companion [c_3]; [d] emits an ad-level event. */
class l_2(@JvmField val c_3: VastCompanion?) {
    val events = ArrayList<AdEvent>()

    fun d(event: AdEvent) {
        events += event
    }
}

class t_2(@JvmField val a: WebView)
