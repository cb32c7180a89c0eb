package uts.sdk.modules.adjustSdk

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO

fun createResult(
	code: Number,
	message: String
): UTSJSONObject {
	// Every callback in this module receives this shape: a numeric code and a readable message.
	return _uO("code" to code, "message" to message)
}

fun failIosOnly(
	fail: ((UTSJSONObject) -> Unit)?,
	apiName: String
) {
	// If the caller passed no fail callback, the call ends silently with neither callback invoked.
	// For example, apiName "getIdfa" gives {code: -1001, message: "getIdfa is only available on
	// iOS"}.
	fail?.invoke(createResult(-1001, "$apiName is only available on iOS"))
}

/**
 * On this platform every entry point only reports failure: success is never invoked, and all
 * option fields other than fail are ignored.
 */
val initAdjust: (AdjustInitOptions) -> Unit = fn@{ options ->
	failIosOnly(options.fail, "initAdjust")
	return@fn
}

val trackAdjustEvent: (AdjustTrackEventOptions) -> Unit = fn@{ options ->
	failIosOnly(options.fail, "trackAdjustEvent")
	return@fn
}

val getAdjustAdid: (AdjustReadIdOptions) -> Unit = fn@{ options ->
	failIosOnly(options.fail, "getAdjustAdid")
	return@fn
}

val getGoogleAdId: (AdjustReadIdOptions) -> Unit = fn@{ options ->
	failIosOnly(options.fail, "getGoogleAdId")
	return@fn
}

val requestTrackingAuthorization: (AdjustReadIdOptions) -> Unit = fn@{ options ->
	failIosOnly(options.fail, "requestTrackingAuthorization")
	return@fn
}

val getIdfa: (AdjustReadIdOptions) -> Unit = fn@{ options ->
	failIosOnly(options.fail, "getIdfa")
	return@fn
}

val getAttribution: (AdjustReadIdOptions) -> Unit = fn@{ options ->
	failIosOnly(options.fail, "getAttribution")
	return@fn
}

val processDeeplink: (AdjustDeeplinkOptions) -> Unit = fn@{ options ->
	failIosOnly(options.fail, "processDeeplink")
	return@fn
}

val setAdjustEnabled: (AdjustEnabledOptions) -> Unit = fn@{ options ->
	failIosOnly(options.fail, "setAdjustEnabled")
	return@fn
}

val isAdjustEnabled: (AdjustReadIdOptions) -> Unit = fn@{ options ->
	failIosOnly(options.fail, "isAdjustEnabled")
	return@fn
}

val getAdjustSdkStatus: (AdjustReadIdOptions) -> Unit = fn@{ options ->
	failIosOnly(options.fail, "getAdjustSdkStatus")
	return@fn
}

fun initAdjustByJs(options: AdjustInitOptionsJSONObject) {
	// Every field is copied into the typed options even though initAdjust reads only fail. The
	// same holds for the other ByJs wrappers.
	initAdjust(
		AdjustInitOptions(
			appToken = options.appToken,
			environment = options.environment,
			logLevel = options.logLevel,
			externalDeviceId = options.externalDeviceId,
			delayStartSeconds = options.delayStartSeconds,
			success = fn@{ res ->
				options.success?.invoke(res)
				return@fn
			},
			fail = fn@{ res ->
				options.fail?.invoke(res)
				return@fn
			}
		)
	)
}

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
			success = fn@{ res ->
				options.success?.invoke(res)
				return@fn
			},
			fail = fn@{ res ->
				options.fail?.invoke(res)
				return@fn
			}
		)
	)
}

/**
 * Read-only wrappers carry no data fields; only the two callbacks are forwarded.
 */
fun getAdjustAdidByJs(options: AdjustReadIdOptionsJSONObject) {
	getAdjustAdid(
		AdjustReadIdOptions(
			success = fn@{ res ->
				options.success?.invoke(res)
				return@fn
			},
			fail = fn@{ res ->
				options.fail?.invoke(res)
				return@fn
			}
		)
	)
}

fun getGoogleAdIdByJs(options: AdjustReadIdOptionsJSONObject) {
	getGoogleAdId(
		AdjustReadIdOptions(
			success = fn@{ res ->
				options.success?.invoke(res)
				return@fn
			},
			fail = fn@{ res ->
				options.fail?.invoke(res)
				return@fn
			}
		)
	)
}

fun requestTrackingAuthorizationByJs(options: AdjustReadIdOptionsJSONObject) {
	requestTrackingAuthorization(
		AdjustReadIdOptions(
			success = fn@{ res ->
				options.success?.invoke(res)
				return@fn
			},
			fail = fn@{ res ->
				options.fail?.invoke(res)
				return@fn
			}
		)
	)
}

fun getIdfaByJs(options: AdjustReadIdOptionsJSONObject) {
	getIdfa(
		AdjustReadIdOptions(
			success = fn@{ res ->
				options.success?.invoke(res)
				return@fn
			},
			fail = fn@{ res ->
				options.fail?.invoke(res)
				return@fn
			}
		)
	)
}

fun getAttributionByJs(options: AdjustReadIdOptionsJSONObject) {
	getAttribution(
		AdjustReadIdOptions(
			success = fn@{ res ->
				options.success?.invoke(res)
				return@fn
			},
			fail = fn@{ res ->
				options.fail?.invoke(res)
				return@fn
			}
		)
	)
}

fun processDeeplinkByJs(options: AdjustDeeplinkOptionsJSONObject) {
	processDeeplink(
		AdjustDeeplinkOptions(
			url = options.url,
			success = fn@{ res ->
				options.success?.invoke(res)
				return@fn
			},
			fail = fn@{ res ->
				options.fail?.invoke(res)
				return@fn
			}
		)
	)
}

fun setAdjustEnabledByJs(options: AdjustEnabledOptionsJSONObject) {
	setAdjustEnabled(
		AdjustEnabledOptions(
			enabled = options.enabled,
			success = fn@{ res ->
				options.success?.invoke(res)
				return@fn
			},
			fail = fn@{ res ->
				options.fail?.invoke(res)
				return@fn
			}
		)
	)
}

fun isAdjustEnabledByJs(options: AdjustReadIdOptionsJSONObject) {
	isAdjustEnabled(
		AdjustReadIdOptions(
			success = fn@{ res ->
				options.success?.invoke(res)
				return@fn
			},
			fail = fn@{ res ->
				options.fail?.invoke(res)
				return@fn
			}
		)
	)
}

fun getAdjustSdkStatusByJs(options: AdjustReadIdOptionsJSONObject) {
	getAdjustSdkStatus(
		AdjustReadIdOptions(
			success = fn@{ res ->
				options.success?.invoke(res)
				return@fn
			},
			fail = fn@{ res ->
				options.fail?.invoke(res)
				return@fn
			}
		)
	)
}
