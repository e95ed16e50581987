// Stand-in for the Appodeal ad SDK's session storage.
package com.appodeal.ads.storage

import com.appodeal.ads.utils.session.a_2
import com.appodeal.ads.utils.session.b_2
import kotlinx.coroutines.CoroutineScope

/** Records sessions; [b] is the scope its writes run on. */
class SessionStore(@JvmField val b: Lazy<CoroutineScope>) {
    val recorded = ArrayList<a_2>()
    var stored: b_2? = null

    fun d(session: a_2) {
        recorded += session
    }
}

class n_2(@JvmField val a: SessionStore)
