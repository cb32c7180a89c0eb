/*
 * Carries a deeplink URL plus optional success and fail callbacks that each receive a
 * UTSJSONObject.
 */
package uts.sdk.modules.adjustSdk

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class AdjustDeeplinkOptions : UTSObject {
	/**
	 * JsonNotNull marks url as required, and the constructor gives it no default.
	 */
	@JsonNotNull
	var url: String;
	var success: ((result: UTSJSONObject) -> Unit)?;
	var fail: ((err: UTSJSONObject) -> Unit)?;
	
	constructor(url: String, success: ((result: UTSJSONObject) -> Unit)? = null, fail: ((err: UTSJSONObject) -> Unit)? = null) : super() {
		this.url = url;
		this.success = success;
		this.fail = fail;
	}
}
