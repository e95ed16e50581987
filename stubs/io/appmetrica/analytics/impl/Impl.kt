// Stand-in for the analytics SDK's usage-stats reader (G2), its owner (i2_2) and deferred work (e6).
package io.appmetrica.analytics.impl

import android.app.usage.UsageStatsManager

class i2_2

object G2 {
    /** The app's standby bucket. */
    @JvmStatic
    fun b(owner: i2_2, usageStats: UsageStatsManager): Any? = usageStats.appStandbyBucket
}

/** Work deferred until the activation barrier is passed. */
class e6(private val work: Runnable) {
    companion object {
        @JvmStatic
        fun a(self: e6) = self.work.run()
    }
}
