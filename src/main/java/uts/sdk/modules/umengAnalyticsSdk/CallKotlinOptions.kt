/*
 * Holds two non-null callbacks, one for a success payload and one for an error payload, both set
 * by the only constructor.
 */
package uts.sdk.modules.umengAnalyticsSdk

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class CallKotlinOptions : UTSObject {
	constructor(success: (data: UTSJSONObject) -> Unit, fail: (error: UTSJSONObject) -> Unit) : super() {
		this.success = success
		this.fail = fail
	}
	var success: (data: UTSJSONObject) -> Unit;
	var fail: (error: UTSJSONObject) -> Unit;
}
