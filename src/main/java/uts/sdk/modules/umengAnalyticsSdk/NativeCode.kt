/*
 * Bridges calls to the Umeng analytics SDK and reports each outcome through the success or fail
 * callback of the options passed in, as a UTSJSONObject built by result. Three process-wide flags
 * gate the work. preInit sets preInitialized, initialize grants the policy, runs UMConfigure.init
 * once and sets initialized, and disable clears collectionEnabled. Event, page, sign-in and
 * user-property calls need both initialized and collectionEnabled, and a later initialize after
 * disable resumes collection without initialising again. Event properties are reduced to strings,
 * ints or floats before they reach MobclickAgent, and the real-time debug helper reads query
 * parameters from a scheme argument.
 */
package uts.sdk.modules.umengAnalyticsSdk

import android.content.Context
import android.net.Uri
import android.util.Log

import com.umeng.analytics.AnalyticsConfig
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.toString

object NativeCode {
  private const val TAG = "UmengAnalyticsUTS"

  /**
   * Set once preInit succeeds and never cleared; preInit returns early when this flag or
   * initialized is already true.
   */
  private var preInitialized = false
  /**
   * Set only after UMConfigure.init returns without throwing, and disable leaves it true, so a
   * later initialize skips init and only resumes collection.
   */
  private var initialized = false
  /**
   * Turned on by initialize before the SDK init runs and turned off by disable; the tracking calls
   * test it together with initialized.
   */
  private var collectionEnabled = false

  /**
   * Every response carries code 0 or -1, the message, and a snapshot of both init flags at the
   * moment it is built; data is added only when supplied.
   */
  private fun result(code: Int, message: String, data: UTSJSONObject? = null): UTSJSONObject {
    val result = UTSJSONObject()
    result.set("code", code)
    result.set("message", message)
    result.set("initialized", initialized)
    result.set("preInitialized", preInitialized)
    if (data != null) result.set("data", data)
    return result
  }

  private fun success(options: CallKotlinOptions, message: String, data: UTSJSONObject? = null) {
    options.success.invoke(result(0, message, data))
  }

  /**
   * Logs at error level only when a Throwable is given, so precondition failures such as a missing
   * AppKey reach the caller with no log line; failure results never carry data.
   */
  private fun fail(options: CallKotlinOptions, message: String, error: Throwable? = null) {
    if (error != null) Log.e(TAG, message, error)
    options.fail.invoke(result(-1, message))
  }

  private fun context(): Context? {
    return UTSAndroid.getAppContext()
  }

  // 把事件属性转换为 String / Int / Float，无法转换时返回 null 并记录日志。
  private fun normalizeEventValue(key: String, value: Any): Any? {
    // Strings pass through untouched because their branch comes first; true becomes 1 and false 0;
    // 3.0 becomes Int 3; 2.5 becomes Float 2.5; 3e10 is whole but above Int.MAX_VALUE
    // (2147483647), so it becomes Float 3.0E10.
    val normalized = when (value) {
      is String -> value
      is Boolean -> if (value) 1 else 0
      is Number -> {
        val number = value.toDouble()
        if (number.isInfinite() || number.isNaN()) null
        else {
          // number % 1.0 is 0.0 only for whole values, so 7.0 gives 7 and 7.25 falls through to
          // the Float branch.
          val fraction = number % 1.0
          if (fraction == 0.0 && number >= Int.MIN_VALUE && number <= Int.MAX_VALUE) number.toInt()
          else {
            val floatNumber = number.toFloat()
            // A finite double beyond Float range, such as 1e300, turns into Float infinity here
            // and is dropped.
            if (floatNumber.isInfinite() || floatNumber.isNaN()) null else floatNumber
          }
        }
      }
      else -> {
        // Any other type is rendered with toString(10) and parsed; text that is not a number
        // yields null, and a parsed number follows the same whole-number and Float rules as above.
        val parsed = value.toString(10).toDoubleOrNull()
        if (parsed == null || parsed.isInfinite() || parsed.isNaN()) null
        else {
          val fraction = parsed % 1.0
          if (fraction == 0.0 && parsed >= Int.MIN_VALUE && parsed <= Int.MAX_VALUE) parsed.toInt()
          else {
            val floatNumber = parsed.toFloat()
            if (floatNumber.isInfinite() || floatNumber.isNaN()) null else floatNumber
          }
        }
      }
    }
    // Only the key and the runtime class name are logged, not the value.
    if (normalized == null) Log.w(TAG, "[UmengTrace][Native] event property skipped key=" + key + " sourceType=" + value::class.java.name)
    return normalized
  }

  fun preInit(appKey: String, channel: String, debug: Boolean, options: CallKotlinOptions) {
    Log.i(TAG, "[UmengTrace][Native] preInit requested initialized=" + initialized + " preInitialized=" + preInitialized)
    // A prior initialize also counts as done, so preInit after full init reports success without
    // touching the SDK.
    if (preInitialized || initialized) {
      success(options, "Umeng preInit already completed")
      return
    }
    val context = context()
    if (context == null) return fail(options, "Android application context unavailable")
    if (appKey.trim().isEmpty()) return fail(options, "Umeng AppKey is missing")

    try {
      UMConfigure.setLogEnabled(debug)
      UMConfigure.preInit(context, appKey.trim(), channel.trim())
      // Only reached when UMConfigure.preInit returns normally; a throw leaves the flag false, so
      // a retry runs the SDK call again.
      preInitialized = true
      Log.i(TAG, "[UmengTrace][Native] preInit completed")
      success(options, "Umeng preInit completed")
    } catch (error: Throwable) {
      fail(options, "Umeng preInit failed: " + error.message, error)
    }
  }

  fun initialize(appKey: String, channel: String, messageSecret: String, debug: Boolean, options: CallKotlinOptions) {
    Log.i(TAG, "[UmengTrace][Native] initialize requested initialized=" + initialized)
    val context = context()
    if (context == null) return fail(options, "Android application context unavailable")
    if (appKey.trim().isEmpty()) return fail(options, "Umeng AppKey is missing")

    try {
      UMConfigure.setLogEnabled(debug)
      // The policy is granted on every call, including the resume path below, because disable
      // withdraws it.
      UMConfigure.submitPolicyGrantResult(context, true)
      AnalyticsConfig.enable = true
      collectionEnabled = true

      // After disable, initialized is still true, so only the grant and the enable flags above are
      // reapplied and UMConfigure.init is not called a second time.
      if (initialized) {
        success(options, "Umeng collection resumed")
        return
      }

      // A blank message secret is passed as null, and AppKey and channel are trimmed as in
      // preInit.
      UMConfigure.init(
        context,
        appKey.trim(),
        channel.trim(),
        UMConfigure.DEVICE_TYPE_PHONE,
        if (messageSecret.trim().isEmpty()) null else messageSecret.trim()
      )
      // Page records then come only from the onPageStart and onPageEnd calls that callPage makes.
      MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL)
      // If init throws, this line is skipped while collectionEnabled is already true; the gated
      // methods still refuse because they test both flags.
      initialized = true
      Log.i(TAG, "[UmengTrace][Native] initialize completed sdkInitialized=" + UMConfigure.getInitStatus())
      success(options, "Umeng initialized")
    } catch (error: Throwable) {
      fail(options, "Umeng initialization failed: " + error.message, error)
    }
  }

  fun disable(options: CallKotlinOptions) {
    // Cleared before the try and whether or not the SDK was initialised, so gated calls refuse at
    // once even if a later SDK call throws.
    collectionEnabled = false
    try {
      // Before initialization there is nothing to stop, so only the flag changes and the call
      // still reports success.
      if (initialized) {
        MobclickAgent.onProfileSignOff()
        MobclickAgent.disable()
        // The policy grant is withdrawn only when an application context is available; otherwise
        // this step is skipped without notice.
        context()?.let { UMConfigure.submitPolicyGrantResult(it, false) }
      }
      success(options, "Umeng collection disabled")
    } catch (error: Throwable) {
      fail(options, "Umeng disable failed: " + error.message, error)
    }
  }

  fun trackEvent(eventName: String, properties: UTSJSONObject?, options: CallKotlinOptions) {
    Log.i(TAG, "[UmengTrace][Native] trackEvent requested event=" + eventName.trim() + " initialized=" + initialized)
    // Also taken after disable, because collectionEnabled is false then; the message is the same
    // in both cases.
    if (!initialized || !collectionEnabled) return fail(options, "Umeng is not initialized")
    val context = context()
    if (context == null) return fail(options, "Android application context unavailable")

    try {
      val payload = HashMap<String, Any>()
      // A null properties object leaves the payload empty, and the event is still sent with no
      // attributes.
      val rawProperties = properties?.toMap()
      if (rawProperties != null) {
        // Null values, and values that normalizeEventValue cannot convert, are left out, so the
        // payload may hold fewer keys than the input.
        rawProperties.forEach({ (key, value) ->
          if (value != null) {
            val normalizedValue = normalizeEventValue(key, value)
            if (normalizedValue != null) payload.set(key, normalizedValue)
          }
        })
      }
      MobclickAgent.onEventObject(context, eventName.trim(), payload)
      // The log lists one key:type pair per kept property and no values.
      Log.i(TAG, "[UmengTrace][Native] trackEvent accepted event=" + eventName.trim() + " propertyTypes=" + payload.entries.joinToString(",") { (key, value) -> key + ":" + value::class.java.simpleName })
      success(options, "Umeng event tracked")
    } catch (error: Throwable) {
      fail(options, "Umeng event failed: " + error.message, error)
    }
  }

  fun startPage(pageName: String, options: CallKotlinOptions) {
    callPage("onPageStart", pageName, options)
  }

  fun endPage(pageName: String, options: CallKotlinOptions) {
    callPage("onPageEnd", pageName, options)
  }

  /**
   * Any method string other than onPageStart is treated as onPageEnd; the two public wrappers pass
   * only these two names.
   */
  private fun callPage(method: String, pageName: String, options: CallKotlinOptions) {
    Log.i(TAG, "[UmengTrace][Native] page requested method=" + method + " page=" + pageName.trim() + " initialized=" + initialized)
    // Unlike trackEvent, page calls need no application context, and the page name is trimmed
    // before use.
    if (!initialized || !collectionEnabled) return fail(options, "Umeng is not initialized")

    try {
      if (method == "onPageStart") MobclickAgent.onPageStart(pageName.trim())
      else MobclickAgent.onPageEnd(pageName.trim())
      Log.i(TAG, "[UmengTrace][Native] page accepted method=" + method + " page=" + pageName.trim())
      success(options, "Umeng page lifecycle recorded")
    } catch (error: Throwable) {
      fail(options, "Umeng page lifecycle failed: " + error.message, error)
    }
  }

  fun signIn(userId: String, options: CallKotlinOptions) {
    if (!initialized || !collectionEnabled) return fail(options, "Umeng is not initialized")
    try {
      MobclickAgent.onProfileSignIn(userId.trim())
      success(options, "Umeng account signed in")
    } catch (error: Throwable) {
      fail(options, "Umeng sign in failed: " + error.message, error)
    }
  }

  fun signOff(options: CallKotlinOptions) {
    // Unlike signIn, a call before initialization or after disable reports success instead of
    // fail, so callers can sign off unconditionally.
    if (!initialized || !collectionEnabled) return success(options, "Umeng sign off skipped before initialization")
    try {
      MobclickAgent.onProfileSignOff()
      success(options, "Umeng account signed off")
    } catch (error: Throwable) {
      fail(options, "Umeng sign off failed: " + error.message, error)
    }
  }

  fun setUserProperties(properties: UTSJSONObject, options: CallKotlinOptions) {
    if (!initialized || !collectionEnabled) return fail(options, "Umeng is not initialized")
    try {
      // Values go to MobclickAgent.userProfile without the normalizeEventValue conversion used for
      // events, and null values are skipped.
      properties.toMap().forEach { (key, value) ->
        if (value != null) MobclickAgent.userProfile(key, value)
      }
      success(options, "Umeng user properties updated")
    } catch (error: Throwable) {
      fail(options, "Umeng user properties failed: " + error.message, error)
    }
  }

  /**
   * Does not check the init flags, so it reports the current SDK state even before initialize.
   */
  fun getStatus(options: CallKotlinOptions) {
    val data = UTSJSONObject()
    val debugKey = AnalyticsConfig.getRealTimeDebugKey() ?: ""
    // Only the last six characters leave this method: a ten-character key yields its final six,
    // and keys of six or fewer come back whole.
    val debugKeySuffix = if (debugKey.length > 6) debugKey.takeLast(6) else debugKey
    // Hard-coded true rather than probed from the SDK.
    data.set("sdkLinked", true)
    data.set("sdkInitialized", UMConfigure.getInitStatus())
    data.set("realTimeDebugEnabled", AnalyticsConfig.isRealTimeDebugMode())
    data.set("realTimeDebugKeySuffix", debugKeySuffix)
    Log.i(TAG, "[UmengTrace][Native] status sdkInitialized=" + UMConfigure.getInitStatus() + " realTimeDebugEnabled=" + AnalyticsConfig.isRealTimeDebugMode() + " realTimeDebugKeySuffix=" + debugKeySuffix)
    success(options, "Umeng status", data)
  }

  fun refreshRealTimeDebug(runtimeArgument: String, options: CallKotlinOptions) {
    // 处理 um.* 测试参数：sendaging 为负数时关闭实时调试，否则用 debugkey 开启。
    val data = UTSJSONObject()
    try {
      // Uri.getQueryParameter throws on non-hierarchical URIs, so such input lands in the catch
      // and is reported through fail.
      val uri = Uri.parse(runtimeArgument.trim())
      val scheme = uri.scheme ?: ""
      val debugKey = (uri.getQueryParameter("debugkey") ?: "").trim()
      // A missing or non-numeric sendaging becomes 0, which turns debug mode on without
      // persistence.
      val sendAging = uri.getQueryParameter("sendaging")?.toLongOrNull() ?: 0L
      // Both a scheme starting with "um." and a non-empty debugkey are required; otherwise success
      // is reported with applied false and the SDK is not touched.
      if (!scheme.startsWith("um.") || debugKey.isEmpty()) {
        data.set("applied", false)
        data.set("reason", "not_umeng_test_scheme")
        return success(options, "Umeng real-time debug not updated", data)
      }
      // Turning debug off still needs a debugkey, because the check above runs first.
      if (sendAging < 0) {
        AnalyticsConfig.turnOffRealTimeDebug()
        data.set("applied", true)
        data.set("enabled", false)
        data.set("persistent", false)
        Log.i(TAG, "[UmengTrace][Native] real-time debug disabled from scheme")
        return success(options, "Umeng real-time debug disabled", data)
      }
      val debugParams = hashMapOf("debugkey" to debugKey)
      // A positive sendaging asks for persistent debug mode, so it goes to the SDK with the key.
      if (sendAging > 0) debugParams.set("sendaging", sendAging.toString())
      AnalyticsConfig.turnOnRealTimeDebug(debugParams)
      // Same six-character tail rule as getStatus, so the full key is neither returned nor logged
      // here.
      val debugKeySuffix = if (debugKey.length > 6) debugKey.takeLast(6) else debugKey
      data.set("applied", true)
      // Reads the mode back from the SDK instead of assuming that the turn-on call took effect.
      data.set("enabled", AnalyticsConfig.isRealTimeDebugMode())
      data.set("persistent", sendAging > 0)
      data.set("debugKeySuffix", debugKeySuffix)
      Log.i(TAG, "[UmengTrace][Native] real-time debug refreshed enabled=" + AnalyticsConfig.isRealTimeDebugMode() + " persistent=" + (sendAging > 0) + " debugKeySuffix=" + debugKeySuffix)
      success(options, "Umeng real-time debug refreshed", data)
    } catch (error: Throwable) {
      fail(options, "Umeng real-time debug refresh failed: " + error.message, error)
    }
  }
}
