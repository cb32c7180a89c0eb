/*
 * Typed arguments for a page-tracking call: a required page name and optional success and fail
 * callbacks.
 */
package uts.sdk.modules.umengAnalyticsSdk

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class UmengPageOptions(
	@JsonNotNull
	var pageName: String,
	
	var success: ((res: UTSJSONObject) -> Unit)? = null,
	var fail: ((res: UTSJSONObject) -> Unit)? = null
): UTSObject()
