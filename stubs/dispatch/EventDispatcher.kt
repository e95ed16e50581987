// Stand-in for the ad SDK's event dispatcher: the tasks per event and what they run with.
package dispatch

import animation.AdAnimationEventInterceptor
import com.appodeal.consent.ump.b_2
import events.EventTaskParams
import events.EventType
import io.sentry.cache.h_2

class EventDispatcher(
    val interceptor: AdAnimationEventInterceptor,
    val tasksByEvent: Map<EventType, List<EventTaskParams>>,
    val tagStore: h_2,
    val handler: b_2,
)
