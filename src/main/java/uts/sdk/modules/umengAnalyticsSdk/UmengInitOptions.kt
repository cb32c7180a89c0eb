/*
 * Typed arguments for initialising the analytics module: a required app key and channel, an
 * optional debug flag and message secret, and outcome callbacks.
 */
package uts.sdk.modules.umengAnalyticsSdk

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class UmengInitOptions(
	@JsonNotNull
	var appKey: String,
	@JsonNotNull
	var channel: String,
	
	var debug: Boolean? = null,
	var messageSecret: String? = null,
	// 友盟初始化回调
	var success: ((res: UTSJSONObject) -> Unit)? = null,
	var fail: ((res: UTSJSONObject) -> Unit)? = null
): UTSObject()
