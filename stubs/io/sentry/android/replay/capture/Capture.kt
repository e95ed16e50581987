// Stand-in for the crash-reporting SDK's replay captures.
package io.sentry.android.replay.capture

import java.util.UUID
import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class d_2 {
    val replayId: String = UUID.randomUUID().toString()
    var segment = 0

    /** Backs [screenAtStart]. */
    val l: ReadWriteProperty<Any?, String?> = Delegates.observable(null) { _, _, _ -> }
    var screenAtStart: String? by l

    fun h() = replayId

    companion object {
        @JvmField
        val q: Array<KProperty<*>> = arrayOf(d_2::replayId, d_2::segment, d_2::screenAtStart)
    }
}

class f : d_2()

class n_2 : d_2()
