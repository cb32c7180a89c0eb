/*
 * Typed arguments for recording one custom event, with optional success and fail callbacks that
 * each take a JSON result.
 */
package uts.sdk.modules.umengAnalyticsSdk

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class UmengEventOptions(
	@JsonNotNull
	var eventName: String,
	
	var properties: UTSJSONObject? = null,
	var success: ((res: UTSJSONObject) -> Unit)? = null,
	var fail: ((res: UTSJSONObject) -> Unit)? = null
) : UTSObject()
