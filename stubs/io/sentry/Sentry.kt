// Stand-in for the crash-reporting SDK's tracer, span, scope, options and logger types.
package io.sentry

import android.util.Log
import io.sentry.android.core.internal.gestures.c

/** Called when a child span finishes. */
interface t6_2 {
    fun d(span: r6_2)
}

/** Runs with the current scope. */
interface c4_2 {
    fun h(scope: a1_2)
}

/** Receives a new scope state. */
interface x3_2 {
    fun a(state: q3_2)
}

/** A span: finished when [f] is set or [b] holds its end time. */
class r6_2(@JvmField var f: Boolean = false, @JvmField var b: Any? = null)

/** Told about each finished span. */
class n_2 {
    val spans = ArrayList<r6_2>()

    fun c(span: r6_2) {
        spans += span
    }
}

/** The status to finish with, when [a] is set. */
class n6(@JvmField val a: Boolean, @JvmField val b: Any?)

/** Tracer options: [h] is the idle timeout, [g] waits for children. */
class a7_2(@JvmField val h: Any?, @JvmField val g: Boolean)

class o6_2(
    @JvmField val q: n_2?,
    @JvmField val f: n6,
    @JvmField val r: a7_2,
    @JvmField val c: List<r6_2>,
) {
    var finished = false
    var status: Any? = null

    /** Finishes with the current status. */
    fun d() {
        finished = true
    }

    fun f(status: Any?, timestamp: Any?) {
        this.status = status
        finished = true
    }
}

/** The current scope. */
open class a1_2(private val screen: String?) {
    var gestures: c? = null
    var replayId: Any? = null
    var state: q3_2? = null

    fun z(callback: c) {
        gestures = callback
    }

    fun e(replayId: Any?) {
        this.replayId = replayId
    }

    fun t(): String? = screen

    fun q(state: q3_2) {
        this.state = state
    }
}

class q3_2

enum class j5_2 { INFO, ERROR }

class JsonSerializer

class Logger {
    fun i(level: j5_2, message: String) {
        Log.println(if (level == j5_2.ERROR) Log.ERROR else Log.INFO, "Sentry", message)
    }

    fun a(level: j5_2, message: String, error: Throwable) {
        i(level, message + "\n" + Log.getStackTraceString(error))
    }
}

/** Options; [cacheDirPath] is where the SDK caches, or null. */
class f6(val cacheDirPath: String?, private val maxBreadcrumbs: Int = 100) {
    private val logger = Logger()
    private val serializer = JsonSerializer()

    fun getLogger() = logger

    fun getMaxBreadcrumbs() = maxBreadcrumbs

    fun getSerializer() = serializer
}
