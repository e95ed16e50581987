// Stand-in for the crash-reporting SDK's lazy value supplier.
package io.sentry.util

interface h_2 {
    fun g(): Any?
}
