/*
 * Holds only the success and fail callbacks for an id read; both are optional and default to null.
 */
package uts.sdk.modules.adjustSdk

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class AdjustReadIdOptions : UTSObject {
	var success: ((result: UTSJSONObject) -> Unit)?;
	var fail: ((err: UTSJSONObject) -> Unit)?;
	
	constructor(success: ((result: UTSJSONObject) -> Unit)? = null, fail: ((err: UTSJSONObject) -> Unit)? = null) : super() {
		this.success = success;
		this.fail = fail;
	}
}
