/*
 * Carries an on/off flag with optional success and fail callbacks that receive a UTSJSONObject.
 */
package uts.sdk.modules.adjustSdk

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class AdjustEnabledOptions : UTSObject {
	/**
	 * Marked JsonNotNull, yet the constructor defaults enabled to false when it is omitted.
	 */
	@JsonNotNull
	var enabled: Boolean;
	var success: ((result: UTSJSONObject) -> Unit)?;
	var fail: ((err: UTSJSONObject) -> Unit)?;
	
	constructor(enabled: Boolean = false, success: ((result: UTSJSONObject) -> Unit)? = null, fail: ((err: UTSJSONObject) -> Unit)? = null) : super() {
		this.enabled = enabled;
		this.success = success;
		this.fail = fail;
	}
}
