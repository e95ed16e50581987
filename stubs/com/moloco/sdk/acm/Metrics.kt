// Stand-in for the Moloco ad SDK's metrics: timers and count events, recorded where they can be read.
package com.moloco.sdk.acm

/** A timer with tags. */
class Timer(val name: String) {
    val tags = LinkedHashMap<String, String>()
    private val start = System.nanoTime()
    var durationNanos = -1L

    fun a(key: String, value: String) {
        tags[key] = value
    }

    fun stop() {
        durationNanos = System.nanoTime() - start
    }
}

/** A count event with tags. */
class e(val name: String) {
    val tags = LinkedHashMap<String, String>()

    fun a(key: String, value: String) {
        tags[key] = value
    }
}

object c {
    val timers = ArrayList<Timer>()
    val events = ArrayList<e>()

    @JvmStatic
    fun c(name: String) = Timer(name)

    /** Stops and records the timer. */
    @JvmStatic
    fun b(timer: Timer) {
        timer.stop()
        timers += timer
    }

    @JvmStatic
    fun a(event: e) {
        events += event
    }
}
