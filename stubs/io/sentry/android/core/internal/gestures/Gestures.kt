// Stand-in for the crash-reporting SDK's gesture listener and its scope callback.
package io.sentry.android.core.internal.gestures

import io.sentry.a1_2

class g_2

/** A scope callback of [kind] that holds the gesture [listener] and its [scope]. */
class c(val kind: Int, val listener: g_2, val scope: a1_2)
