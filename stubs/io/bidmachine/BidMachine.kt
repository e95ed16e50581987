// Stand-in for the BidMachine ad SDK: network callback, logger (e1) and loader (z0_2).
package io.bidmachine

import android.net.Uri
import android.util.Log
import events.EventError
import io.sentry.cache.h_2
import options.RequestOptions
import java.net.URL

interface NetworkInitializationCallback {
    fun onSuccess()
}

object e1 {
    /** Errors reported through [m]. */
    val errors = ArrayList<Throwable>()

    @JvmStatic
    fun f(tag: String, message: String, flag: Boolean) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun m(error: Throwable) {
        errors += error
        Log.w("BidMachine", error)
    }
}

class z0_2 {
    /** Loads [uri] and hands its bytes to [sink], or [error] when there is no uri. */
    fun o(uri: Uri?, options: RequestOptions, sink: h_2, error: EventError) {
        sink.deliver(if (uri == null) error else URL(uri.toString()).readBytes())
    }
}
