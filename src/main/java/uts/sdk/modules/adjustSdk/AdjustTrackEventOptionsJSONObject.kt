/*
 * JSON-object form of the track event options; eventToken is lateinit and throws if it is read
 * before it is set, and every other field starts null.
 */
package uts.sdk.modules.adjustSdk

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class AdjustTrackEventOptionsJSONObject : UTSJSONObject() {
	open lateinit var eventToken: String;
	open var callbackParams: UTSJSONObject? = null;
	open var callbackParamsJson: String? = null;
	open var partnerParams: UTSJSONObject? = null;
	open var partnerParamsJson: String? = null;
	open var revenue: Number? = null;
	open var currency: String? = null;
	open var transactionId: String? = null;
	open var deduplicationId: String? = null;
	open var success: UTSCallback? = null;
	open var fail: UTSCallback? = null;
}
