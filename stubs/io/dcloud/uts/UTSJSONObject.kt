// Stand-in for the uni-app runtime (the host program, which no registry serves): the JSON object
// type, the base object type and the helpers that the plug-ins call, and nothing more.
package io.dcloud.uts

import org.json.JSONObject

open class UTSObject

/**
 * A map-backed JSON object: set, get and toMap come from the map; toString writes JSON.
 */
open class UTSJSONObject : LinkedHashMap<String, Any?>() {
    override fun toString(): String = JSONObject(this as Map<*, *>).toString()
}

/** Builds a UTSJSONObject from key-value pairs, as an object literal in UTS does. */
fun _uO(vararg pairs: Pair<String, Any?>): UTSJSONObject = UTSJSONObject().apply { putAll(pairs) }

/** Marks a field that the runtime must fill from the JS object. */
annotation class JsonNotNull

/** JS Number.prototype.toString(radix) for whole numbers; any other value gives its plain text. */
fun Any.toString(radix: Number): String = when (this) {
    is Int, is Long, is Short, is Byte -> java.lang.Long.toString((this as Number).toLong(), radix.toInt())
    else -> toString()
}
