/*
 * JSON-object form of the runtime argument options, where the string is lateinit and both
 * callbacks default to null.
 */
package uts.sdk.modules.umengAnalyticsSdk

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * Umeng 运行时参数设置参数
 */
open class UmengRuntimeArgumentOptionsJSONObject : UTSJSONObject() {
	lateinit var runtimeArgument : String
	
	var success: UTSCallback? = null
	
	var fail: UTSCallback? = null
}
