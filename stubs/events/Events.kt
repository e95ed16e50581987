// Stand-in for the ad SDK's event types, event tasks, load requests and event errors.
package events

import android.net.Uri
import enums.EventTaskTypes

enum class EventType { CLICK, SWIPE, SHOW, CLOSE }

class EventTaskParams(val type: EventTaskTypes, val target: String?, val value: Any?, val tags: Collection<Any> = emptyList())

class LoadRequest(val uri: Uri?)

class EventError(val message: String)
