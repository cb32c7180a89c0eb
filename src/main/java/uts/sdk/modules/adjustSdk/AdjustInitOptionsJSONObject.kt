/*
 * JSON-object form of the init options; appToken is lateinit, so reading it before assignment
 * throws, while every other field defaults to null.
 */
package uts.sdk.modules.adjustSdk

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class AdjustInitOptionsJSONObject : UTSJSONObject() {
	open lateinit var appToken: String;
	open var environment: String? = null;
	open var logLevel: String? = null;
	open var externalDeviceId: String? = null;
	open var delayStartSeconds: Number? = null;
	open var success: UTSCallback? = null;
	open var fail: UTSCallback? = null;
}
