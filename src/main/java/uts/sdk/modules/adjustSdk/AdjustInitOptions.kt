package uts.sdk.modules.adjustSdk

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class AdjustInitOptions : UTSObject {
	@JsonNotNull
	open var appToken: String;
	open var environment: String?;
	open var logLevel: String?;
	open var externalDeviceId: String?;
	/**
	 * Number, so it may hold an integer or a fraction; no range is enforced here.
	 */
	open var delayStartSeconds: Number?;
	open var success: ((result: UTSJSONObject) -> Unit)?;
	open var fail: ((err: UTSJSONObject) -> Unit)?;
	
	/**
	 * Only appToken is required. Every other setting and both callbacks default to null.
	 */
	constructor(appToken: String, environment: String? = null, logLevel: String? = null, externalDeviceId: String? = null, delayStartSeconds: Number? = null, success: ((result: UTSJSONObject) -> Unit)? = null, fail: ((err: UTSJSONObject) -> Unit)? = null) : super() {
		this.appToken = appToken;
		this.environment = environment;
		this.logLevel = logLevel;
		this.externalDeviceId = externalDeviceId;
		this.delayStartSeconds = delayStartSeconds;
		this.success = success;
		this.fail = fail;
	}
}
