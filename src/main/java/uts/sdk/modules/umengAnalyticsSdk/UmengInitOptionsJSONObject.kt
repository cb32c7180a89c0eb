/*
 * JSON-object form of the initialisation arguments, where app key and channel are lateinit and
 * must be assigned before being read.
 */
package uts.sdk.modules.umengAnalyticsSdk

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * Umeng SDK 初始化选项
 */
open class UmengInitOptionsJSONObject : UTSJSONObject() {
	lateinit var appKey : String
	
	lateinit var channel : String
	
	var debug : Boolean? = null
	
	var messageSecret : String? = null
	// 友盟初始化回调
	var success: UTSCallback? = null;
	var fail: UTSCallback? = null;
}
