/*
 * Typed arguments carrying one required runtime argument string, plus optional success and fail
 * callbacks that take a JSON result.
 */
package uts.sdk.modules.umengAnalyticsSdk

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class UmengRuntimeArgumentOptions(
	@JsonNotNull
	var runtimeArgument: String,
	
	var success: ((res: UTSJSONObject) -> Unit)? = null,
	var fail: ((res: UTSJSONObject) -> Unit)? = null
): UTSObject()
