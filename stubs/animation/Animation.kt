// Stand-in for the ad SDK's animation state and the interceptor that holds events back while
// views animate.
package animation

import events.EventType
import java.util.concurrent.atomic.AtomicBoolean

class AnimationState {
    val running = AtomicBoolean()
}

/** The animation state per view id, in [e_3]. */
class AnimationConfig(@JvmField val e_3: Map<Int, AnimationState>)

/** [currentViewId] gives the view now shown, or -1. */
class AdAnimationEventInterceptor(val config: AnimationConfig, val currentViewId: () -> Int) {
    companion object {
        @JvmField
        val INTERCEPTED_EVENTS: Set<EventType> = setOf(EventType.CLICK, EventType.SWIPE)
    }
}
