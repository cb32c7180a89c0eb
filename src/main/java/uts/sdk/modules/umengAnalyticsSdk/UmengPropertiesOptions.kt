/*
 * Typed arguments for setting global properties; unlike the event options, the properties object
 * here is required and non-null.
 */
package uts.sdk.modules.umengAnalyticsSdk

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class UmengPropertiesOptions(
	@JsonNotNull
	var properties: UTSJSONObject,
	
	var success: ((res: UTSJSONObject) -> Unit)? = null,
	var fail: ((res: UTSJSONObject) -> Unit)? = null
): UTSObject()
