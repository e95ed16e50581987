// Stand-in for the crash-reporting SDK's scope cache types.
package io.sentry.cache

import io.sentry.f6
import java.io.File

/** A cache holding options [b]. */
class a_2(@JvmField val b: f6)

/** The scope cache. */
class i(@JvmField val a: f6)

object b_2 {
    /** The options' cache dir joined with [name], created when missing; null without a cache dir. */
    @JvmStatic
    fun b(options: f6, name: String): File? {
        val dir = File(options.cacheDirPath ?: return null, name)
        dir.mkdirs()
        return dir
    }
}

/**
 * Kind 0 is the breadcrumb converter of a file queue; another h_2 holds a tag filter in [c_3];
 * another receives a load's result.
 */
class h_2(@JvmField val c_3: Any?, private val kind: Int) : io.sentry.cache.tape.d_2.a_2 {
    var result: Any? = null

    fun deliver(result: Any?) {
        this.result = result
    }
}
