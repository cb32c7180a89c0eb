/*
 * Every Adjust entry point in this Android build does no SDK work and only reports failure. Each
 * exported lambda passes its options' fail callback to failIosOnly, which builds a
 * code-and-message object through createResult. The ByJs functions take the JSON-shaped option
 * objects that script passes in, copy their fields into the typed option classes, and wrap success
 * and fail so that a missing script callback is skipped. They then call the matching lambda. No
 * shown code invokes a success callback, and no state is shared, so the calls can come in any
 * order.
 */
package uts.sdk.modules.adjustSdk

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO

/**
 * Every result object in this file uses the two keys "code" and "message".
 */
fun createResult(
	code: Number,
	message: String
): UTSJSONObject {
	return _uO("code" to code, "message" to message)
}

fun failIosOnly(
	fail: ((UTSJSONObject) -> Unit)?,
	apiName: String
) {
	// If no fail callback was given, the safe call does nothing and the error is dropped silently.
	// For example, apiName "getIdfa" yields code -1001 with the message "getIdfa is only available
	// on iOS".
	fail?.invoke(createResult(-1001, "$apiName is only available on iOS"))
}

/**
 * Only options.fail is read, so appToken and the other settings have no effect here.
 */
val initAdjust: (AdjustInitOptions) -> Unit = { options ->
	failIosOnly(options.fail, "initAdjust")
}

val trackAdjustEvent: (AdjustTrackEventOptions) -> Unit = { options ->
	failIosOnly(options.fail, "trackAdjustEvent")
}

val getAdjustAdid: (AdjustReadIdOptions) -> Unit = { options ->
	failIosOnly(options.fail, "getAdjustAdid")
}

val getGoogleAdId: (AdjustReadIdOptions) -> Unit = { options ->
	failIosOnly(options.fail, "getGoogleAdId")
}

val requestTrackingAuthorization: (AdjustReadIdOptions) -> Unit = { options ->
	failIosOnly(options.fail, "requestTrackingAuthorization")
}

val getIdfa: (AdjustReadIdOptions) -> Unit = { options ->
	failIosOnly(options.fail, "getIdfa")
}

val getAttribution: (AdjustReadIdOptions) -> Unit = { options ->
	failIosOnly(options.fail, "getAttribution")
}

val processDeeplink: (AdjustDeeplinkOptions) -> Unit = { options ->
	failIosOnly(options.fail, "processDeeplink")
}

val setAdjustEnabled: (AdjustEnabledOptions) -> Unit = { options ->
	failIosOnly(options.fail, "setAdjustEnabled")
}

val isAdjustEnabled: (AdjustReadIdOptions) -> Unit = { options ->
	failIosOnly(options.fail, "isAdjustEnabled")
}

val getAdjustSdkStatus: (AdjustReadIdOptions) -> Unit = { options ->
	failIosOnly(options.fail, "getAdjustSdkStatus")
}

/**
 * The fields are copied faithfully even though initAdjust ignores them. Each callback is wrapped
 * with a safe call, so a null script callback does not throw when the lambda reports failure.
 */
fun initAdjustByJs(options: AdjustInitOptionsJSONObject) {
	initAdjust(
		AdjustInitOptions(
			appToken = options.appToken,
			environment = options.environment,
			logLevel = options.logLevel,
			externalDeviceId = options.externalDeviceId,
			delayStartSeconds = options.delayStartSeconds,
			success = { res ->
				options.success?.invoke(res)
			},
			fail = { res ->
				options.fail?.invoke(res)
			}
		)
	)
}

/**
 * Both the map and JSON forms of callback and partner parameters are passed along as they are,
 * without being merged or checked.
 */
fun trackAdjustEventByJs(options: AdjustTrackEventOptionsJSONObject) {
	trackAdjustEvent(
		AdjustTrackEventOptions(
			eventToken = options.eventToken,
			callbackParams = options.callbackParams,
			callbackParamsJson = options.callbackParamsJson,
			partnerParams = options.partnerParams,
			partnerParamsJson = options.partnerParamsJson,
			revenue = options.revenue,
			currency = options.currency,
			transactionId = options.transactionId,
			deduplicationId = options.deduplicationId,
			success = { res ->
				options.success?.invoke(res)
			},
			fail = { res ->
				options.fail?.invoke(res)
			}
		)
	)
}

/**
 * Read-style options carry only the two callbacks, so this adapter and the other read adapters
 * below are identical apart from the target lambda.
 */
fun getAdjustAdidByJs(options: AdjustReadIdOptionsJSONObject) {
	getAdjustAdid(
		AdjustReadIdOptions(
			success = { res ->
				options.success?.invoke(res)
			},
			fail = { res ->
				options.fail?.invoke(res)
			}
		)
	)
}

fun getGoogleAdIdByJs(options: AdjustReadIdOptionsJSONObject) {
	getGoogleAdId(
		AdjustReadIdOptions(
			success = { res ->
				options.success?.invoke(res)
			},
			fail = { res ->
				options.fail?.invoke(res)
			}
		)
	)
}

fun requestTrackingAuthorizationByJs(options: AdjustReadIdOptionsJSONObject) {
	requestTrackingAuthorization(
		AdjustReadIdOptions(
			success = { res ->
				options.success?.invoke(res)
			},
			fail = { res ->
				options.fail?.invoke(res)
			}
		)
	)
}

fun getIdfaByJs(options: AdjustReadIdOptionsJSONObject) {
	getIdfa(
		AdjustReadIdOptions(
			success = { res ->
				options.success?.invoke(res)
			},
			fail = { res ->
				options.fail?.invoke(res)
			}
		)
	)
}

fun getAttributionByJs(options: AdjustReadIdOptionsJSONObject) {
	getAttribution(
		AdjustReadIdOptions(
			success = { res ->
				options.success?.invoke(res)
			},
			fail = { res ->
				options.fail?.invoke(res)
			}
		)
	)
}

/**
 * The url is passed through unchecked and is never read by processDeeplink.
 */
fun processDeeplinkByJs(options: AdjustDeeplinkOptionsJSONObject) {
	processDeeplink(
		AdjustDeeplinkOptions(
			url = options.url,
			success = { res ->
				options.success?.invoke(res)
			},
			fail = { res ->
				options.fail?.invoke(res)
			}
		)
	)
}

fun setAdjustEnabledByJs(options: AdjustEnabledOptionsJSONObject) {
	setAdjustEnabled(
		AdjustEnabledOptions(
			enabled = options.enabled,
			success = { res ->
				options.success?.invoke(res)
			},
			fail = { res ->
				options.fail?.invoke(res)
			}
		)
	)
}

fun isAdjustEnabledByJs(options: AdjustReadIdOptionsJSONObject) {
	isAdjustEnabled(
		AdjustReadIdOptions(
			success = { res ->
				options.success?.invoke(res)
			},
			fail = { res ->
				options.fail?.invoke(res)
			}
		)
	)
}

fun getAdjustSdkStatusByJs(options: AdjustReadIdOptionsJSONObject) {
	getAdjustSdkStatus(
		AdjustReadIdOptions(
			success = { res ->
				options.success?.invoke(res)
			},
			fail = { res ->
				options.fail?.invoke(res)
			}
		)
	)
}
