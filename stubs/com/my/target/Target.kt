// Stand-in for the myTarget ad SDK's callback interfaces and the objects they reach; each object
// records the calls it gets.
package com.my.target

import android.content.Context
import android.view.View

/** Records the arguments of each call, in order. */
open class Recorder {
    val calls = ArrayList<List<Any?>>()

    protected fun record(vararg args: Any?) {
        calls += args.toList()
    }
}

class s3_2 {
    interface b_2 {
        fun b()
    }
}

class a3_2 : Recorder() {
    interface b_2 {
        fun a(flag: Boolean)
    }

    fun a(flag: Boolean) = record(flag)
}

class f1 {
    interface a_2 {
        fun a(context: Context)
    }
}

class a1_2 {
    interface a_2 {
        fun a()
    }
}

class dc_2 {
    interface a_2 {
        fun a(flag: Boolean)
    }
}

interface l1_2 {
    fun a(view: View, index: Int)
}

interface m8_2 {
    fun a(flag: Boolean)
}

class gc_2 {
    interface d_2 {
        fun a(slot: t_2, m: m_2)
    }
}

class f5_2 : Recorder() {
    interface b_2 {
        fun a()
    }

    fun a() = record()
}

class d_2 {
    interface a_2 {
        fun a(value: Any)
    }
}

class j0_2 : Recorder() {
    class e {
        interface a_2 {
            fun a()
        }
    }

    fun g() = record()
}

class b1 : Recorder() {
    fun a() = record()
}

class a5_2 : Recorder() {
    fun g() = record()
}

class g5_2 : Recorder() {
    fun a(context: Context) = record(context)
}

class d9_2 : Recorder() {
    fun a(view: View, index: Int) = record(view, index)
}

open class t_2

class u3_2 : t_2()

class m_2

class InstreamResearch : Recorder() {
    fun a(slot: u3_2, m: m_2) = record(slot, m)
}

class y5_2

class c8_2 : Recorder() {
    fun a(value: y5_2) = record(value)
}

class bc_2 : Recorder() {
    fun a(flag: Boolean) = record(flag)
}

class d8_2 : Recorder() {
    fun a(flag: Boolean) = record(flag)
}

class e3_2 : Recorder() {
    fun a(flag: Boolean) = record(flag)
}
