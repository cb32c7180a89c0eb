/*
 * Forwards analytics calls to a native layer. Each top-level lambda takes a typed options object
 * and passes its fields to the matching NativeCode method, together with its success and fail
 * callbacks wrapped by bridge. The ByJs functions are the entry path from the JSONObject option
 * types: they copy fields into the typed options class, wrap the callbacks, and call the matching
 * lambda. A call flows from the ByJs function to the lambda and NativeCode, then back through
 * bridge to the caller's callback. No state is kept between calls.
 */
package uts.sdk.modules.umengAnalyticsSdk

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO

/**
 * Only appKey, channel and debug reach the native preInit; a null debug is sent as false.
 */
val preInitUmeng = { options: UmengInitOptions ->
	NativeCode.preInit(
		options.appKey,
		options.channel,
		options.debug ?: false,
		bridge(options.success, options.fail)
	)
}

/**
 * A null messageSecret is sent as an empty string and a null debug as false, so initialize always
 * gets non-null values for both.
 */
val initUmeng = { options: UmengInitOptions ->
	NativeCode.initialize(
		options.appKey,
		options.channel,
		options.messageSecret ?: "",
		options.debug ?: false,
		bridge(options.success, options.fail)
	)
}

/**
 * eventName and properties are passed through without any checks here.
 */
val trackUmengEvent = { options: UmengEventOptions ->
	NativeCode.trackEvent(
		options.eventName,
		options.properties,
		bridge(options.success, options.fail)
	)
}

/**
 * startUmengPage and endUmengPage share UmengPageOptions, and only pageName reaches the native
 * layer.
 */
val startUmengPage = { options: UmengPageOptions ->
	NativeCode.startPage(options.pageName, bridge(options.success, options.fail))
}

val endUmengPage = { options: UmengPageOptions ->
	NativeCode.endPage(options.pageName, bridge(options.success, options.fail))
}

val signInUmeng = { options: UmengAccountOptions ->
	NativeCode.signIn(options.userId, bridge(options.success, options.fail))
}

/**
 * signOffUmeng, getUmengStatus and disableUmeng pass nothing but the wrapped callbacks to the
 * native call.
 */
val signOffUmeng = { options: UmengBaseOptions ->
	NativeCode.signOff(bridge(options.success, options.fail))
}

val setUmengUserProperties = { options: UmengPropertiesOptions ->
	NativeCode.setUserProperties(options.properties, bridge(options.success, options.fail))
}

val getUmengStatus = { options: UmengBaseOptions ->
	NativeCode.getStatus(bridge(options.success, options.fail))
}

val refreshUmengRealTimeDebug = { options: UmengRuntimeArgumentOptions ->
	NativeCode.refreshRealTimeDebug(options.runtimeArgument, bridge(options.success, options.fail))
}

val disableUmeng = { options: UmengBaseOptions ->
	NativeCode.disable(bridge(options.success, options.fail))
}

/**
 * Builds the object that bridge substitutes for a missing native result. Its code is always -1 on
 * both paths, so only the message shows whether the null came through success or fail.
 */
fun fallback(message: String): UTSJSONObject {
	return _uO("code" to -1, "message" to message)
}

// Wraps the callbacks for the native layer; a null native result is replaced by a fallback object.
fun bridge(
	success: ((UTSJSONObject) -> Unit)?,
	fail: ((UTSJSONObject) -> Unit)?
): CallKotlinOptions {
	// Each wrapper calls the caller's callback only if that callback is non-null; with a null
	// success, a native success is dropped silently. Example: a native fail(null) reaches the
	// caller as fail({code: -1, message: "Native layer returned no error"}), while a non-null
	// result passes unchanged.
	return CallKotlinOptions(
		success = { result: UTSJSONObject? ->
			success?.invoke(
				result ?: fallback("Native layer returned no result")
			)
		},
		fail = { result: UTSJSONObject? ->
			fail?.invoke(
				result ?: fallback("Native layer returned no error")
			)
		}
	)
}

/**
 * Each ByJs function wraps options.success and options.fail in new lambdas. The typed options
 * therefore always hold non-null callbacks, and a null callback on the JSON object is skipped
 * inside the wrapper rather than in bridge.
 */
fun preInitUmengByJs(options: UmengInitOptionsJSONObject) {
	preInitUmeng(UmengInitOptions(
		appKey = options.appKey,
		channel = options.channel,
		debug = options.debug,
		messageSecret = options.messageSecret,
		success = { result: UTSJSONObject -> options.success?.invoke(result) },
		fail = { result: UTSJSONObject -> options.fail?.invoke(result) }
	))
}

fun initUmengByJs(options: UmengInitOptionsJSONObject) {
	initUmeng(UmengInitOptions(
		appKey = options.appKey,
		channel = options.channel,
		messageSecret = options.messageSecret,
		debug = options.debug,
		success = { result: UTSJSONObject -> options.success?.invoke(result) },
		fail = { result: UTSJSONObject -> options.fail?.invoke(result) }
	))
}

/**
 * Fields are copied one to one, without validation.
 */
fun trackUmengEventByJs(options: UmengEventOptionsJSONObject) {
	trackUmengEvent(UmengEventOptions(
		eventName = options.eventName,
		properties = options.properties,
		success = { result: UTSJSONObject -> options.success?.invoke(result) },
		fail = { result: UTSJSONObject -> options.fail?.invoke(result) }
	))
}

fun startUmengPageByJs(options: UmengPageOptionsJSONObject) {
	startUmengPage(UmengPageOptions(
		pageName = options.pageName,
		success = { result: UTSJSONObject -> options.success?.invoke(result) },
		fail = { result: UTSJSONObject -> options.fail?.invoke(result) }
	))
}

fun endUmengPageByJs(options: UmengPageOptionsJSONObject) {
	endUmengPage(UmengPageOptions(
		pageName = options.pageName,
		success = { result: UTSJSONObject -> options.success?.invoke(result) },
		fail = { result: UTSJSONObject -> options.fail?.invoke(result) }
	))
}

fun signInUmengByJs(options: UmengAccountOptionsJSONObject) {
	signInUmeng(UmengAccountOptions(
		userId = options.userId,
		success = { result: UTSJSONObject -> options.success?.invoke(result) },
		fail = { result: UTSJSONObject -> options.fail?.invoke(result) }
	))
}

fun signOffUmengByJs(options: UmengBaseOptionsJSONObject) {
	signOffUmeng(UmengBaseOptions(
		success = { result: UTSJSONObject -> options.success?.invoke(result) },
		fail = { result: UTSJSONObject -> options.fail?.invoke(result) }
	))
}

fun setUmengUserPropertiesByJs(options: UmengPropertiesOptionsJSONObject) {
	setUmengUserProperties(UmengPropertiesOptions(
		properties = options.properties,
		success = { result: UTSJSONObject -> options.success?.invoke(result) },
		fail = { result: UTSJSONObject -> options.fail?.invoke(result) }
	))
}

fun getUmengStatusByJs(options: UmengBaseOptionsJSONObject) {
	getUmengStatus(UmengBaseOptions(
		success = { result: UTSJSONObject -> options.success?.invoke(result) },
		fail = { result: UTSJSONObject -> options.fail?.invoke(result) }
	))
}

fun refreshUmengRealTimeDebugByJs(options: UmengRuntimeArgumentOptionsJSONObject) {
	refreshUmengRealTimeDebug(UmengRuntimeArgumentOptions(
		runtimeArgument = options.runtimeArgument,
		success = { result: UTSJSONObject -> options.success?.invoke(result) },
		fail = { result: UTSJSONObject -> options.fail?.invoke(result) }
	))
}

/**
 * Like the other ByJs functions, only the two callbacks are carried across.
 */
fun disableUmengByJs(options: UmengBaseOptionsJSONObject) {
	disableUmeng(UmengBaseOptions(
		success = { result: UTSJSONObject -> options.success?.invoke(result) },
		fail = { result: UTSJSONObject -> options.fail?.invoke(result) }
	))
}
