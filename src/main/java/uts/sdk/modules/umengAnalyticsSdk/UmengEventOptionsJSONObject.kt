/*
 * JSON-object form of the custom event arguments, with callbacks held as UTSCallback values
 * instead of Kotlin function types.
 */
package uts.sdk.modules.umengAnalyticsSdk

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * Umeng 自定义事件参数
 */
open class UmengEventOptionsJSONObject : UTSJSONObject() {
	/**
	 * Reading this before it is assigned throws UninitializedPropertyAccessException.
	 */
	lateinit var eventName : String
	
	var properties : UTSJSONObject? = null
	
	var success: UTSCallback? = null;
	
	var fail: UTSCallback? = null;
}
