package uts.sdk.modules

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/** What a JS function receives when a plug-in calls it through the UTSCallback the runtime made. */
class Received {
    val results = mutableListOf<UTSJSONObject>()
    val callback = UTSCallback { args -> results.add(args[0] as UTSJSONObject) }
    val last: UTSJSONObject get() = results.last()
    val messages: List<Any?> get() = results.map { it["message"] }
}

val UTSJSONObject.data: UTSJSONObject get() = this["data"] as UTSJSONObject
