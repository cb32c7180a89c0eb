/*
 * Exposes the push module's operations as top-level functions that forward to NativeCode, turning
 * each options object's success and fail callbacks into a CallKotlinOptions through bridge. The
 * ByJs functions are the script-facing entry points: they copy fields out of a JSON options
 * object, wrap its UTSCallback handlers in Kotlin lambdas and call the matching lambda above. Each
 * call therefore runs ByJs, then the lambda, then bridge, then NativeCode. No state is held here
 * apart from the function wrapper cached on a UTSCallback by onUmengPushEventsByJs.
 */
package uts.sdk.modules.umengPush

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO

/**
 * Like most lambdas below, it only unpacks the options and hands NativeCode a bridged callback
 * pair; results reach the caller through success or fail.
 */
val getUmengPushSdkStatus = { options: UmengPushBaseOptions ->
    NativeCode.getSdkStatus(bridge(options.success, options.fail))
}

/**
 * A null debug flag is sent as false, so native code always receives a definite Boolean.
 */
val registerUmengPush = { options: UmengPushRegisterOptions ->
    NativeCode.register(
        options.appKey,
        options.messageSecret,
        options.debug ?: false,
        bridge(options.success, options.fail)
    )
}

val setUmengPushAlias = { options: UmengPushAliasOptions ->
    NativeCode.setAlias(options.alias, options.aliasType, bridge(options.success, options.fail))
}

val deleteUmengPushAlias = { options: UmengPushAliasOptions ->
    NativeCode.deleteAlias(options.alias, options.aliasType, bridge(options.success, options.fail))
}

/**
 * Tags are converted with toKotlinList before crossing to NativeCode; deleting tags uses the same
 * conversion.
 */
val addUmengPushTags = { options: UmengPushTagsOptions ->
    NativeCode.addTags(options.tags.toKotlinList(), bridge(options.success, options.fail))
}

val deleteUmengPushTags = { options: UmengPushTagsOptions ->
    NativeCode.deleteTags(options.tags.toKotlinList(), bridge(options.success, options.fail))
}

val getUmengPushTags = { options: UmengPushBaseOptions ->
    NativeCode.getTags(bridge(options.success, options.fail))
}

/**
 * The one callback is passed as both success and fail, so a listener gets events and errors on the
 * same function and must tell them apart by their contents, such as the code field set by
 * fallback.
 */
val onUmengPushEvents = { callback: (result: UTSJSONObject?) -> Unit ->
    NativeCode.listen(bridge(callback, callback))
}

val consumePendingUmengPushEvent = { options: UmengPushBaseOptions ->
    NativeCode.consumePendingEvent(bridge(options.success, options.fail))
}

val getPendingUmengPushEvents = { options: UmengPushBaseOptions ->
    NativeCode.getPendingEvents(bridge(options.success, options.fail))
}

val acknowledgeUmengPushEvent = { options: UmengPushAcknowledgeOptions ->
    NativeCode.acknowledgePendingEvent(options.id, bridge(options.success, options.fail))
}

/**
 * Unlike the other entries, this one and the next take no options and return NativeCode's answer
 * directly instead of going through bridge.
 */
val getAndroidNotificationPermission = {
    NativeCode.areNotificationsEnabled()
}

val getAndroidLastProcessExitInfo = {
    NativeCode.getLastProcessExitInfo()
}

val requestAndroidNotificationPermission = { options: UmengPushNotificationSettingsOptions ->
    NativeCode.requestNotificationPermission(bridge(options.success, options.fail))
}

val openAndroidNotificationSettings = { options: UmengPushNotificationSettingsOptions ->
    NativeCode.openNotificationSettings(bridge(options.success, options.fail))
}

val getAndroidNotificationPermissionStatus = { options: UmengPushBaseOptions ->
    NativeCode.getNotificationPermissionStatus(bridge(options.success, options.fail))
}

/**
 * clearToken defaults to false when null; enabled is passed as given.
 */
val setUmengPushEnabled = { options: UmengPushEnabledOptions ->
    NativeCode.setEnabled(
        options.enabled,
        options.clearToken ?: false,
        bridge(options.success, options.fail)
    )
}

/**
 * Builds the placeholder object that bridge substitutes when native code reports back with null;
 * its code is always -1.
 */
fun fallback(message: String): UTSJSONObject = _uO("code" to -1, "message" to message)

/**
 * Wraps optional callbacks so that NativeCode may report null: a null result or error is replaced
 * with a fallback object carrying a message, so the wrapped callback never sees null. If success
 * or fail is itself null, the matching call does nothing. Example: native calls fail(null), and
 * the caller's fail gets code -1 with message "Native layer returned no error".
 */
fun bridge(success: ((result: UTSJSONObject) -> Unit)?, fail: ((error: UTSJSONObject) -> Unit)?): CallKotlinOptions = CallKotlinOptions(
    success = { result ->
        success?.invoke(result ?: fallback("Native layer returned no result"))
    },
    fail = { result ->
        fail?.invoke(result ?: fallback("Native layer returned no error"))
    },
)

/**
 * The ByJs wrappers share this shape: each handler is invoked only if the JSON options supplied
 * it, and the result is passed through unchanged.
 */
fun getUmengPushSdkStatusByJs(options: UmengPushBaseOptionsJSONObject) {
    getUmengPushSdkStatus(UmengPushBaseOptions({ res: UTSJSONObject? ->
        options.success?.invoke(res)
    }, { res: UTSJSONObject? ->
        options.fail?.invoke(res)
    }));
}

fun registerUmengPushByJs(options: UmengPushRegisterOptionsJSONObject) {
    // debug may arrive null here; registerUmengPush maps a null debug to false.
    registerUmengPush(UmengPushRegisterOptions(options.appKey, options.messageSecret, options.debug, { res: UTSJSONObject? ->
        options.success?.invoke(res)
    }, { res: UTSJSONObject? ->
        options.fail?.invoke(res)
    }));
}

fun setUmengPushAliasByJs(options: UmengPushAliasOptionsJSONObject) {
    setUmengPushAlias(UmengPushAliasOptions(options.alias, options.aliasType, { res: UTSJSONObject? ->
        options.success?.invoke(res)
    }, { res: UTSJSONObject? ->
        options.fail?.invoke(res)
    }));
}

fun deleteUmengPushAliasByJs(options: UmengPushAliasOptionsJSONObject) {
    deleteUmengPushAlias(UmengPushAliasOptions(options.alias, options.aliasType, { res: UTSJSONObject? ->
        options.success?.invoke(res)
    }, { res: UTSJSONObject? ->
        options.fail?.invoke(res)
    }));
}

fun addUmengPushTagsByJs(options: UmengPushTagsOptionsJSONObject) {
    addUmengPushTags(UmengPushTagsOptions(options.tags, { res: UTSJSONObject? ->
        options.success?.invoke(res)
    }, { res: UTSJSONObject? ->
        options.fail?.invoke(res)
    }));
}

fun deleteUmengPushTagsByJs(options: UmengPushTagsOptionsJSONObject) {
    deleteUmengPushTags(UmengPushTagsOptions(options.tags, { res: UTSJSONObject? ->
        options.success?.invoke(res)
    }, { res: UTSJSONObject? ->
        options.fail?.invoke(res)
    }));
}

fun getUmengPushTagsByJs(options: UmengPushBaseOptionsJSONObject) {
    getUmengPushTags(UmengPushBaseOptions({ res: UTSJSONObject? ->
        options.success?.invoke(res)
    }, { res: UTSJSONObject? ->
        options.fail?.invoke(res)
    }));
}

fun onUmengPushEventsByJs(callback: UTSCallback) {
    // Reuses the callback's cached function wrapper, creating it on first use.
    onUmengPushEvents((if (callback.fnJS != null) {
        callback.fnJS
    } else {
        // Because the wrapper is stored on fnJS, registering the same UTSCallback again passes the
        // identical function object rather than a new one.
        callback.fnJS = fun(obj: UTSJSONObject?) {
            callback.invoke(obj)
        }
        callback.fnJS
    }) as (result: UTSJSONObject?) -> Unit);
}

fun consumePendingUmengPushEventByJs(options: UmengPushBaseOptionsJSONObject) {
    consumePendingUmengPushEvent(UmengPushBaseOptions({ res: UTSJSONObject? ->
        options.success?.invoke(res)
    }, { res: UTSJSONObject? ->
        options.fail?.invoke(res)
    }));
}

fun getPendingUmengPushEventsByJs(options: UmengPushBaseOptionsJSONObject) {
    getPendingUmengPushEvents(UmengPushBaseOptions({ res: UTSJSONObject? ->
        options.success?.invoke(res)
    }, { res: UTSJSONObject? ->
        options.fail?.invoke(res)
    }));
}

fun acknowledgeUmengPushEventByJs(options: UmengPushAcknowledgeOptionsJSONObject) {
    acknowledgeUmengPushEvent(UmengPushAcknowledgeOptions(options.id, { res: UTSJSONObject? ->
        options.success?.invoke(res)
    }, { res: UTSJSONObject? ->
        options.fail?.invoke(res)
    }));
}

/**
 * Returns NativeCode's value synchronously; the declared Boolean? allows a null result.
 */
fun getAndroidNotificationPermissionByJs(): Boolean? {
    return getAndroidNotificationPermission();
}

fun getAndroidLastProcessExitInfoByJs(): UTSJSONObject? {
    return getAndroidLastProcessExitInfo();
}

fun requestAndroidNotificationPermissionByJs(options: UmengPushNotificationSettingsOptionsJSONObject) {
    requestAndroidNotificationPermission(UmengPushNotificationSettingsOptions({ res: UTSJSONObject? ->
        options.success?.invoke(res)
    }, { res: UTSJSONObject? ->
        options.fail?.invoke(res)
    }));
}

fun openAndroidNotificationSettingsByJs(options: UmengPushNotificationSettingsOptionsJSONObject) {
    openAndroidNotificationSettings(UmengPushNotificationSettingsOptions({ res: UTSJSONObject? ->
        options.success?.invoke(res)
    }, { res: UTSJSONObject? ->
        options.fail?.invoke(res)
    }));
}

fun getAndroidNotificationPermissionStatusByJs(options: UmengPushBaseOptionsJSONObject) {
    getAndroidNotificationPermissionStatus(UmengPushBaseOptions({ res: UTSJSONObject? ->
        options.success?.invoke(res)
    }, { res: UTSJSONObject? ->
        options.fail?.invoke(res)
    }));
}

/**
 * enabled and clearToken are copied as given; a missing clearToken becomes false inside
 * setUmengPushEnabled.
 */
fun setUmengPushEnabledByJs(options: UmengPushEnabledOptionsJSONObject) {
    setUmengPushEnabled(UmengPushEnabledOptions(options.enabled, options.clearToken, { res: UTSJSONObject? ->
        options.success?.invoke(res)
    }, { res: UTSJSONObject? ->
        options.fail?.invoke(res)
    }));
}
