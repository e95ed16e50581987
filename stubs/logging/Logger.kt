// Stand-in for the ad SDK's logger.
package logging

import android.util.Log

object Logger {
    @JvmStatic
    fun log(message: String, error: Throwable?) {
        Log.d("Appodeal", message, error)
    }
}
