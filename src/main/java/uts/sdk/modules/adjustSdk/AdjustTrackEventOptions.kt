/*
 * Carries an event token with optional revenue, currency, transaction and deduplication ids,
 * callback and partner parameters, and success and fail callbacks; only eventToken is required.
 */
package uts.sdk.modules.adjustSdk

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class AdjustTrackEventOptions : UTSObject {
	@JsonNotNull
	var eventToken: String;
	/**
	 * Callback parameters can be given as a UTSJSONObject or as a JSON string in
	 * callbackParamsJson; this class keeps both and does not merge them.
	 */
	var callbackParams: UTSJSONObject?;
	var callbackParamsJson: String?;
	/**
	 * Partner parameters come in the same two forms, an object and a string.
	 */
	var partnerParams: UTSJSONObject?;
	var partnerParamsJson: String?;
	var revenue: Number?;
	var currency: String?;
	var transactionId: String?;
	var deduplicationId: String?;
	var success: ((result: UTSJSONObject) -> Unit)?;
	var fail: ((err: UTSJSONObject) -> Unit)?;
	
	constructor(eventToken: String, callbackParams: UTSJSONObject? = null, callbackParamsJson: String? = null, partnerParams: UTSJSONObject? = null, partnerParamsJson: String? = null, revenue: Number? = null, currency: String? = null, transactionId: String? = null, deduplicationId: String? = null, success: ((result: UTSJSONObject) -> Unit)? = null, fail: ((err: UTSJSONObject) -> Unit)? = null) : super() {
		this.eventToken = eventToken;
		this.callbackParams = callbackParams;
		this.callbackParamsJson = callbackParamsJson;
		this.partnerParams = partnerParams;
		this.partnerParamsJson = partnerParamsJson;
		this.revenue = revenue;
		this.currency = currency;
		this.transactionId = transactionId;
		this.deduplicationId = deduplicationId;
		this.success = success;
		this.fail = fail;
	}
}
