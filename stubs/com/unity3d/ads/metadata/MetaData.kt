// Stand-in for the Unity ad SDK's metadata, kept in SharedPreferences "unityads-metadata".
package com.unity3d.ads.metadata

import android.content.Context

open class MetaData(context: Context) {
    private val prefs = context.getSharedPreferences("unityads-metadata", Context.MODE_PRIVATE)
    private val values = HashMap<String, Any?>()

    fun set(key: String, value: Any?) {
        values[key] = value
    }

    fun commit() {
        val editor = prefs.edit()
        values.forEach { (key, value) ->
            if (value is Boolean) editor.putBoolean(key, value) else editor.putString(key, value?.toString())
        }
        editor.apply()
    }
}

class MediationMetaData(context: Context) : MetaData(context) {
    fun setName(name: String?) = set("mediation.name", name)

    fun setVersion(version: String) = set("mediation.version", version)
}
