// Stand-in for the Umeng push SDK's message type (not served at a version that has it).
package com.umeng.message.entity

import org.json.JSONObject

/** A pushed message as the service sends it: the raw JSON, with title and text under "body". */
open class UMessage(private val raw: JSONObject) {
    val title: String get() = raw.optJSONObject("body")?.optString("title") ?: ""
    val text: String get() = raw.optJSONObject("body")?.optString("text") ?: ""

    fun getRaw(): JSONObject = raw
}
