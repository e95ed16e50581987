// Stand-in for the ad SDK's event handler: each method records the call it gets.
package com.appodeal.consent.ump

import enums.EventTaskTypes
import events.EventType

/** On the handler, [c_3] is the actions b_2; on the actions, the Context, and [d] the controller. */
class b_2(@JvmField val c_3: Any?, @JvmField val d: Any? = null) {
    val calls = ArrayList<List<Any?>>()

    private fun record(name: String, vararg args: Any?) {
        calls += listOf(name, *args)
    }

    fun w(event: EventType, type: EventTaskTypes, value: Any?) = record("w", event, type, value)
    fun s(event: EventType, type: EventTaskTypes, format: String, vararg args: Any?) = record("s", event, type, format, *args)
    fun k(event: EventType, type: EventTaskTypes, value: Any?, vararg args: Any?) = record("k", event, type, value, *args)
    fun v(event: EventType, type: EventTaskTypes) = record("v", event, type)
    fun i(event: EventType, type: EventTaskTypes) = record("i", event, type)
    fun x(event: EventType, type: EventTaskTypes, target: String?, vararg args: Any?) = record("x", event, type, target, *args)
    fun H(event: EventType, type: EventTaskTypes, target: String?, vararg args: Any?) = record("H", event, type, target, *args)
    fun F(event: EventType, type: EventTaskTypes, target: String?, vararg args: Any?) = record("F", event, type, target, *args)
    fun p(event: EventType, type: EventTaskTypes, target: String?, vararg args: Any?) = record("p", event, type, target, *args)
    fun E(event: EventType, type: EventTaskTypes, target: String?, vararg args: Any?) = record("E", event, type, target, *args)
    fun n(event: EventType, type: EventTaskTypes, target: String?, value: Any?) = record("n", event, type, target, value)
    fun o(event: EventType, type: EventTaskTypes, target: String?, value: Any?, vararg args: Any?) = record("o", event, type, target, value, *args)
    fun r(event: EventType, type: EventTaskTypes, value: Any?) = record("r", event, type, value)

    companion object {
        /** Bad arguments reported through [l]. */
        val errors = ArrayList<List<Any?>>()

        @JvmStatic
        fun l(event: EventType, type: EventTaskTypes, argument: String) {
            errors += listOf(event, type, argument)
        }
    }
}
