/*
 * Carries the settings used to start the SDK: a required app token, an optional environment, log
 * level, external device id and start delay, plus success and fail callbacks.
 */
package uts.sdk.modules.adjustSdk

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class AdjustInitOptions : UTSObject {
	@JsonNotNull
	var appToken: String;
	var environment: String?;
	var logLevel: String?;
	var externalDeviceId: String?;
	/**
	 * Typed as Number, so any numeric kind is accepted, and no range is checked here.
	 */
	var delayStartSeconds: Number?;
	var success: ((result: UTSJSONObject) -> Unit)?;
	var fail: ((err: UTSJSONObject) -> Unit)?;
	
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
