// Stand-in for the ad SDK's uploader (b_2) and its update wrapper (d_2).
package com.smaato.sdk.core.remoteconfig.publisher

import transport.TransportContextRow

/** Uploads a context's pending events; this stand-in records each context it is asked for. */
open class b_2 {
    val uploads = ArrayList<TransportContextRow>()

    open fun C(context: TransportContextRow, attempt: Int, flag: Boolean) {
        uploads += context
    }
}

/** Holds the callback that leads to the session storage. */
class d_2(@JvmField val b: Any?)
