/*
 * JSON-object form of the page arguments, where callbacks are UTSCallback values and the lateinit
 * page name must be set first.
 */
package uts.sdk.modules.umengAnalyticsSdk

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * Umeng 页面统计参数
 */
open class UmengPageOptionsJSONObject : UTSJSONObject() {
	lateinit var pageName : String
	
	var success: UTSCallback? = null
	
	var fail: UTSCallback? = null
}
