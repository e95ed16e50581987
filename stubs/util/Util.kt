// Stand-in for the ad SDK's main-thread poster and URL opener.
package util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import callbacks.DelegatingCallback

object MainThread {
    @JvmStatic
    fun post(runnable: Runnable) {
        Handler(Looper.getMainLooper()).post(runnable)
    }
}

object UrlOpener {
    /** Opens [url] in a new task; the callback is not called. */
    @JvmStatic
    fun open(context: Context, url: String, callback: DelegatingCallback) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
