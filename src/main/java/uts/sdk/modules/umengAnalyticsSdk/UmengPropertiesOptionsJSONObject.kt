/*
 * JSON-object form of the global property arguments, with a lateinit properties object that must
 * be set before it is read.
 */
package uts.sdk.modules.umengAnalyticsSdk

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * Umeng 全局属性设置参数
 */
open class UmengPropertiesOptionsJSONObject : UTSJSONObject() {
	lateinit var properties : UTSJSONObject
	
	var success: UTSCallback? = null
	
	var fail: UTSCallback? = null
}
