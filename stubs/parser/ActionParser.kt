// Stand-in for the ad SDK's action parser: an action is a JSON object with a non-empty "action".
package parser

import org.json.JSONObject

class Action(val name: String, val params: JSONObject)

object ActionParser {
    @JvmStatic
    fun parse(text: String): Action? {
        val json = runCatching { JSONObject(text) }.getOrNull() ?: return null
        return json.optString("action").takeIf { it.isNotEmpty() }?.let { Action(it, json) }
    }
}
