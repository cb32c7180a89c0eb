/*
 * Bridges a uni-app JavaScript layer to the Umeng U-Push Android SDK through one shared singleton.
 * It covers push consent, notification permission, registration, vendor channels, aliases, tags
 * and delivery of notification clicks. The in-memory consent flag pushEnabled and the counter
 * consentGeneration gate nearly every path. setEnabled persists consent, and restoreEventHandlers
 * reads that persisted flag back so handlers exist before JS starts. register configures handlers
 * and the vendor channel, then starts an asynchronous SDK registration whose callback rechecks
 * consent. Clicks are stored in SharedPreferences as a capped, age-pruned JSON queue that JS reads
 * through consumePendingEvent or getPendingEvents and clears entry by entry with
 * acknowledgePendingEvent. Every reply is a {code, message, data} object; some are posted to the
 * main thread and others are delivered on the calling thread.
 */
package uts.sdk.modules.umengPush

import android.Manifest
import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log

import androidx.core.app.NotificationManagerCompat

import com.umeng.message.PushAgent
import com.umeng.message.UmengMessageHandler
import com.umeng.message.UmengNotificationClickHandler
import com.umeng.message.api.UPushAliasCallback
import com.umeng.message.api.UPushRegisterCallback
import com.umeng.message.api.UPushSettingCallback
import com.umeng.message.api.UPushTagCallback
import com.umeng.message.common.inter.ITagManager
import com.umeng.message.entity.UMessage

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.toString

import java.util.UUID

import org.json.JSONArray
import org.json.JSONObject

/**
 * A singleton, so every field below is process-wide state shared by SDK callback threads, the main
 * thread and JS calls; the Synchronized methods all lock on this object.
 */
object NativeCode {
	private const val TAG = "UmengPushUTS"
	private const val PREFERENCES_NAME = "umeng_push_bridge"
	private const val PENDING_EVENT_KEY = "pending_event"
	private const val PENDING_CLICKS_KEY = "pending_clicks"
	private const val PERMISSION_REQUESTED_KEY = "notification_permission_requested"
	private const val HANDLER_CONSENT_KEY = "handler_consent_granted"
	/**
	 * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms; pendingClicks drops stored clicks older than
	 * this.
	 */
	private const val PENDING_CLICK_MAX_AGE_MS = 24L * 60L * 60L * 1000L
	/**
	 * The click queue keeps only the newest 20 entries, cutting from the front of the array.
	 */
	private const val MAX_PENDING_CLICKS = 20
	/**
	 * Only reported in status and registration data; fcmStatus returns a disabled status without
	 * reading this flag.
	 */
	private const val FCM_ENABLED = false
	/**
	 * Android manifest meta-data keys for vendor credentials, read by manifestValue; a vendor
	 * counts as configured only when every key it needs is non-empty.
	 */
	private const val XIAOMI_APP_ID_META_KEY = "nova.push.xiaomi.app_id"
	private const val XIAOMI_APP_KEY_META_KEY = "nova.push.xiaomi.app_key"
	private const val HUAWEI_APP_ID_META_KEY = "com.huawei.hms.client.appid"
	private const val HONOR_APP_ID_META_KEY = "com.hihonor.push.app_id"
	private const val VIVO_APP_ID_META_KEY = "com.vivo.push.app_id"
	private const val VIVO_APP_KEY_META_KEY = "com.vivo.push.api_key"
	private const val OPPO_APP_KEY_META_KEY = "nova.push.oppo.app_key"
	private const val OPPO_APP_SECRET_META_KEY = "nova.push.oppo.app_secret"
	private const val MEIZU_APP_ID_META_KEY = "nova.push.meizu.app_id"
	private const val MEIZU_APP_KEY_META_KEY = "nova.push.meizu.app_key"
	/**
	 * Posts callbacks to the main looper, so JS callbacks routed through it run on the UI thread
	 * whichever thread triggered them.
	 */
	private val mainHandler = Handler(Looper.getMainLooper())

	/**
	 * The one callback registered by listen, reused for every pushed event through its success
	 * method; a later listen call replaces it.
	 */
	@Volatile
	private var eventListener: CallKotlinOptions? = null

	/**
	 * Consent gate: when false, events are not emitted, clicks are not stored and register refuses
	 * to start.
	 */
	@Volatile
	private var pushEnabled = false

	/**
	 * Set just before agent.register and cleared in both SDK callbacks and in the catch, so a
	 * second register call fails while one is in flight.
	 */
	@Volatile
	private var registering = false

	/**
	 * Last known device token; setEnabled with clearToken empties it, and currentToken then falls
	 * back to the SDK's own values.
	 */
	@Volatile
	private var cachedToken = ""

	/**
	 * Empty until register assigns fcmStatus(); getSdkStatus and the registration payloads report
	 * it as is.
	 */
	@Volatile
	private var fcmChannelState = ""

	/**
	 * Changes whenever consent flips or the token is cleared. Async callbacks capture it and
	 * discard their result on mismatch. For example, register captures 3, setEnabled(false) raises
	 * it to 4, and the late onSuccess then sees 3 != 4 and reports cancellation.
	 */
	@Volatile
	private var consentGeneration = 0

	/**
	 * Builds the reply envelope; the data key is left out entirely when no data is given.
	 */
	private fun result(code: Int, message: String, data: UTSJSONObject? = null): UTSJSONObject {
		val output = UTSJSONObject()
		output["code"] = code
		output["message"] = message
		data?.let { output["data"] = it }
		return output
	}

	private fun notificationResult(message: String, action: String): UTSJSONObject {
		val data = UTSJSONObject()
		data["action"] = action
		return result(0, message, data)
	}

	/**
	 * Unlike the direct options.success calls elsewhere, this hands the callback to the main
	 * thread and returns at once.
	 */
	private fun notifySuccess(options: CallKotlinOptions, output: UTSJSONObject) {
		mainHandler.post {
			options.success(output)
		}
	}

	private fun notifyFail(options: CallKotlinOptions, output: UTSJSONObject) {
		mainHandler.post {
			options.fail(output)
		}
	}

	/**
	 * Answers on the calling thread. The token is reported only when consent is on, and the vendor
	 * and FCM fields appear only when an application context exists. Any Throwable raised while
	 * building the reply, including one from touching PushAgent, becomes a fail reply.
	 */
	fun getSdkStatus(options: CallKotlinOptions) {
		try {
			val appContext = UTSAndroid.getAppContext()
			val data = UTSJSONObject()
			data["sdkLinked"] = true
			data["enabled"] = pushEnabled
			data["token"] = if (pushEnabled && appContext != null) currentToken(appContext) else ""
			data["sdkClass"] = PushAgent::class.java.name
			data["sdkVersion"] = "6.7.6"
			data["vendorChannels"] = "fcm,vivo,oppo,xiaomi,huawei,honor,meizu"
			data["fcmEnabled"] = FCM_ENABLED
			if (appContext != null) {
				data["vendorChannel"] = inspectVendorChannel(appContext)
				data["fcmStatus"] = fcmStatus()
				data["fcmChannel"] = fcmChannelState
			}
			options.success(result(0, "Umeng U-Push SDK linked", data))
		} catch (error: Throwable) {
			options.fail(result(-1, "Umeng U-Push SDK link check failed: ${error.message}"))
		}
	}

	/**
	 * Tri-state: null when there is no context or the system query throws. On Android 13+ it
	 * returns false without querying when POST_NOTIFICATIONS is not granted. Otherwise it returns
	 * what NotificationManagerCompat reports.
	 */
	fun areNotificationsEnabled(): Boolean? {
		val activity = UTSAndroid.getUniActivity()
		val context: Context = activity ?: UTSAndroid.getAppContext() ?: return null
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
			return false
		}
		return try {
			NotificationManagerCompat.from(context).areNotificationsEnabled()
		} catch (error: Throwable) {
			Log.w(TAG, "Android notification permission query failed", error)
			null
		}
	}

	/**
	 * Maps the tri-state to a label: null becomes unknown and true becomes authorized. False
	 * becomes notDetermined only on Android 13+ when requestNotificationPermission never stored
	 * its flag, and denied otherwise. Example: an Android 14 device that was never asked reports
	 * notDetermined, and after one refused prompt the same false reads as denied.
	 */
	private fun permissionData(): UTSJSONObject {
		val activity = UTSAndroid.getUniActivity()
		val context = activity ?: UTSAndroid.getAppContext()
		val enabled = areNotificationsEnabled()
		val preferences = context?.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
		val requested = preferences?.getBoolean(PERMISSION_REQUESTED_KEY, false) ?: false
		val permission = when {
			enabled == null -> "unknown"
			enabled == true -> "authorized"
			Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !requested -> "notDetermined"
			else -> "denied"
		}
		val data = UTSJSONObject()
		data["permission"] = permission
		return data
	}

	fun getNotificationPermissionStatus(options: CallKotlinOptions) {
		notifySuccess(options, result(0, "Android notification permission", permissionData()))
	}

	/**
	 * Available only on Android 11+ (API R). Asks for at most one historical exit record of this
	 * package, the most recent, and collapses every reason except the three listed into other. The
	 * timestamp is sent as a Double so JS receives a plain number.
	 */
	fun getLastProcessExitInfo(): UTSJSONObject? {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return null
		return try {
			val context = UTSAndroid.getAppContext() ?: return null
			val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return null
			val exitInfo = manager.getHistoricalProcessExitReasons(context.packageName, 0, 1).firstOrNull() ?: return null
			val data = UTSJSONObject()
			val reason = when (exitInfo.reason) {
				ApplicationExitInfo.REASON_USER_REQUESTED -> "user_requested"
				ApplicationExitInfo.REASON_USER_STOPPED -> "user_stopped"
				ApplicationExitInfo.REASON_PERMISSION_CHANGE -> "permission_change"
				else -> "other"
			}
			data["reason"] = reason
			data["timestamp"] = exitInfo.timestamp.toDouble()
			data
		} catch (error: Throwable) {
			Log.w(TAG, "Unable to read last process exit info", error)
			null
		}
	}

	/**
	 * Below Android 13, or when notifications are already on, no prompt is shown and the current
	 * status is returned. Otherwise it records that a request was made, then shows the system
	 * prompt. Both the grant and deny callbacks reply with the refreshed status rather than a pass
	 * or fail.
	 */
	fun requestNotificationPermission(options: CallKotlinOptions) {
		val activity = UTSAndroid.getUniActivity()
			?: return notifyFail(options, result(-1, "Unable to get Android activity"))
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || areNotificationsEnabled() == true) {
			return getNotificationPermissionStatus(options)
		}
		mainHandler.post {
			try {
				// Written with commit before the prompt appears, so permissionData reads denied
				// rather than notDetermined as soon as the answer comes back.
				activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
					.edit()
					.putBoolean(PERMISSION_REQUESTED_KEY, true)
					.commit()
				UTSAndroid.requestSystemPermission(
					activity,
					UTSArray(Manifest.permission.POST_NOTIFICATIONS),
					{ _, _ -> getNotificationPermissionStatus(options) },
					{ _, _ -> getNotificationPermissionStatus(options) },
					false
				)
			} catch (error: Throwable) {
				notifyFail(options, result(-1, "Unable to request Android notification permission: ${error.message}"))
			}
		}
	}

	/**
	 * Needs an activity because both intents are started from it. When the app notification
	 * settings screen cannot be opened, the error is caught and the app details screen is tried
	 * instead. The data.action field tells JS which screen actually opened.
	 */
	fun openNotificationSettings(options: CallKotlinOptions) {
		val activity = UTSAndroid.getUniActivity()
		val context = activity ?: UTSAndroid.getAppContext()
		if (activity == null || context == null) {
			return notifyFail(options, result(-1, "Unable to get Android activity"))
		}

		try {
			val packageName = context.packageName
			val primary = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
			primary.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
			primary.putExtra("app_package", packageName)
			primary.putExtra("app_uid", context.applicationInfo.uid)
			activity.startActivity(primary)
			notifySuccess(
				options,
				notificationResult("Android notification settings opened", "notification_settings")
			)
		} catch (primaryError: Throwable) {
			Log.w(TAG, "Android notification settings intent failed, falling back to app details", primaryError)
			try {
				val packageName = context.packageName
				val fallback = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
				fallback.data = Uri.parse("package:$packageName")
				activity.startActivity(fallback)
				notifySuccess(
					options,
					notificationResult("Android app settings opened", "app_settings")
				)
			} catch (fallbackError: Throwable) {
				Log.e(TAG, "Android notification settings fallback failed", fallbackError)
				notifyFail(options, result(-1, "Unable to open Android notification settings"))
			}
		}
	}

	private fun registrationData(token: String, cached: Boolean, vendorChannel: String): UTSJSONObject {
		val data = UTSJSONObject()
		data["token"] = token
		data["cached"] = cached
		data["vendorChannel"] = vendorChannel
		data["fcmEnabled"] = FCM_ENABLED
		data["fcmChannel"] = fcmChannelState
		return data
	}

	/**
	 * Diagnostics for a failed registration carry only the last six characters of the trimmed
	 * AppKey and the length of the trimmed secret. For example, a secret of " abc " is reported as
	 * 3.
	 */
	private fun registrationDiagnostics(
		context: Context,
		appKey: String,
		messageSecret: String,
		vendorChannel: String
	): UTSJSONObject {
		val data = UTSJSONObject()
		data["packageName"] = context.packageName
		data["appKeySuffix"] = appKey.trim().takeLast(6)
		data["messageSecretLength"] = messageSecret.trim().length
		data["vendorChannel"] = vendorChannel
		data["fcmEnabled"] = FCM_ENABLED
		data["fcmChannel"] = fcmChannelState
		return data
	}

	private fun eventData(eventType: String, payload: String): UTSJSONObject {
		val data = UTSJSONObject()
		data["eventType"] = eventType
		data["payload"] = payload
		return data
	}

	/**
	 * Any exception while reading or serialising the raw message yields "{}", so event payloads
	 * stay JSON-shaped.
	 */
	private fun rawPayload(message: UMessage): String {
		return runCatching { message.getRaw().toString() }.getOrDefault("{}")
	}

	/**
	 * Reading also rewrites the store. Unparseable stored JSON becomes an empty list. An entry is
	 * dropped when receivedAt is missing or ≤ 0, lies more than 60,000 ms in the future, or is
	 * older than 24 h. For example, with now = 100,000,000, an entry at 10,000,000 is 90,000,000
	 * ms old, which exceeds 86,400,000, so it is dropped.
	 */
	@Synchronized
	private fun pendingClicks(context: Context): JSONArray {
		val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
		val existing = try {
			JSONArray(preferences.getString(PENDING_CLICKS_KEY, "[]"))
		} catch (_: Exception) {
			JSONArray()
		}
		val now = System.currentTimeMillis()
		val filtered = JSONArray()
		for (index in 0 until existing.length()) {
			val item = existing.optJSONObject(index) ?: continue
			val receivedAt = item.optLong("receivedAt", 0)
			if (receivedAt <= 0 || receivedAt > now + 60000 || now - receivedAt > PENDING_CLICK_MAX_AGE_MS) continue
			filtered.put(item)
		}
		// A value under the older single-event key is appended as the newest click with a fresh id
		// and the current time. The same commit removes that key, so the migration happens at most
		// once.
		val legacy = preferences.getString(PENDING_EVENT_KEY, "") ?: ""
		if (legacy.isNotEmpty()) {
			filtered.put(
				JSONObject()
					.put("id", UUID.randomUUID().toString())
					.put("payload", legacy)
					.put("receivedAt", now)
			)
		}
		// Keeps the newest entries only: with 23 survivors, start = 23 − 20 = 3, so indexes 3..22
		// are kept.
		val limited = JSONArray()
		val start = maxOf(0, filtered.length() - MAX_PENDING_CLICKS)
		for (index in start until filtered.length()) {
			limited.put(filtered.getJSONObject(index))
		}
		// A failed commit throws, so callers report failure instead of returning a list that
		// differs from what is stored.
		if (!preferences.edit()
				.putString(PENDING_CLICKS_KEY, limited.toString())
				.remove(PENDING_EVENT_KEY)
				.commit()) {
			throw IllegalStateException("Unable to persist pending push clicks")
		}
		return limited
	}

	/**
	 * pendingClicks takes the same object lock, which is reentrant, so prune, append and trim run
	 * as one step. The list is trimmed again because pruning may already have left 20 entries; 20
	 * + 1 gives start 1 and drops the oldest. The new item is returned so the caller can pass its
	 * id and time to JS.
	 */
	@Synchronized
	private fun storePendingEvent(context: Context, payload: String): JSONObject {
		val item = JSONObject()
			.put("id", UUID.randomUUID().toString())
			.put("payload", payload)
			.put("receivedAt", System.currentTimeMillis())
		val clicks = pendingClicks(context)
		clicks.put(item)
		val limited = JSONArray()
		val start = maxOf(0, clicks.length() - MAX_PENDING_CLICKS)
		for (index in start until clicks.length()) {
			limited.put(clicks.getJSONObject(index))
		}
		if (!context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
				.edit()
				.putString(PENDING_CLICKS_KEY, limited.toString())
				.commit()) {
			throw IllegalStateException("Unable to persist push click")
		}
		return item
	}

	/**
	 * Consent is checked twice: once before posting, and again on the main thread against the
	 * generation captured here. An event queued just before consent is withdrawn or reset is
	 * therefore never delivered.
	 */
	private fun emitEvent(eventType: String, payload: String) {
		if (!pushEnabled) return
		val listener = eventListener ?: return
		val generation = consentGeneration
		try {
			mainHandler.post {
				if (pushEnabled && generation == consentGeneration) {
					listener.success(result(0, "Umeng U-Push event", eventData(eventType, payload)))
				}
			}
		} catch (error: Throwable) {
			Log.e(TAG, "Umeng U-Push event callback failed", error)
		}
	}

	/**
	 * The click is stored before the listener is told, so it survives when no JS listener is
	 * attached yet. A live delivery carries id and receivedAt, and the entry stays stored until
	 * acknowledgePendingEvent removes it. If storing fails, the click is still sent through
	 * emitEvent, but without an id.
	 */
	private fun handleClick(context: Context, message: UMessage) {
		if (!pushEnabled) return
		val payload = rawPayload(message)
		try {
			val pending = storePendingEvent(context, payload)
			Log.i(TAG, "U-Push click persisted; hasListener=${eventListener != null}")
			val data = eventData("click", payload)
			data["id"] = pending.getString("id")
			data["receivedAt"] = pending.getLong("receivedAt")
			eventListener?.let { listener ->
				notifySuccess(listener, result(0, "Umeng U-Push click", data))
			}
		} catch (error: Exception) {
			Log.e(TAG, "U-Push click persistence failed", error)
			emitEvent("click", payload)
		}
	}

	/**
	 * Runs with only a Context, before any JS call, and restores handlers only if consent was
	 * persisted by setEnabled. It sets pushEnabled without changing consentGeneration, so clicks
	 * that open the app before JS loads are still stored. Errors are logged and swallowed.
	 */
	fun restoreEventHandlers(context: Context) {
		try {
			val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
			if (!preferences.getBoolean(HANDLER_CONSENT_KEY, false)) {
				Log.i(TAG, "U-Push Application hook waiting for authorized initialization")
				return
			}
			pushEnabled = true
			configureEventHandlers(context)
			Log.i(TAG, "U-Push Application click handler restored before JS startup")
		} catch (error: Throwable) {
			Log.e(TAG, "U-Push Application click handler restore failed", error)
		}
	}

	/**
	 * Installs fresh handler objects on the agent every time it is called, and turns on
	 * notification display while the app is in the foreground.
	 */
	private fun configureEventHandlers(context: Context) {
		val agent = PushAgent.getInstance(context)
		agent.setNotificationOnForeground(true)
		agent.setMessageHandler(object : UmengMessageHandler() {
			// Emits received to JS first, then lets the SDK's default handling show the message;
			// without consent, neither happens.
			override fun dealWithNotificationMessage(context: Context, message: UMessage) {
				if (!pushEnabled) return
				emitEvent("received", rawPayload(message))
				super.dealWithNotificationMessage(context, message)
			}

			override fun dealWithCustomMessage(context: Context, message: UMessage) {
				if (!pushEnabled) return
				emitEvent("received", rawPayload(message))
				super.dealWithCustomMessage(context, message)
			}
		})
		agent.setNotificationClickHandler(object : UmengNotificationClickHandler() {
			// Each of the four click actions stores the click, then falls through to the SDK's
			// launchApp behaviour.
			override fun launchApp(context: Context, message: UMessage) {
				handleClick(context, message)
				super.launchApp(context, message)
			}

			override fun openUrl(context: Context, message: UMessage) {
				handleClick(context, message)
				super.launchApp(context, message)
			}

			override fun openActivity(context: Context, message: UMessage) {
				handleClick(context, message)
				super.launchApp(context, message)
			}

			override fun dealWithCustomAction(context: Context, message: UMessage) {
				handleClick(context, message)
				super.launchApp(context, message)
			}
		})
	}

	/**
	 * Priority order is the cached token, then the registration id, then the device token. The
	 * first non-blank one is returned trimmed. For example, a cached "" and a registration id of "
	 * abc " give "abc"; if none qualifies, the result is "".
	 */
	private fun currentToken(context: Context): String {
		val agent = PushAgent.getInstance(context)
		return listOf(cachedToken, agent.getRegistrationId(), agent.getDeviceToken())
			.firstOrNull { !it.isNullOrBlank() }?.trim() ?: ""
	}

	/**
	 * Order matters: the generation is bumped and the flag is set before anything is persisted, so
	 * callbacks already in flight see the change. Consent is then persisted, and stored clicks are
	 * wiped on disable. SDK enable or disable calls run only after the preferences write succeeds.
	 */
	@Synchronized
	fun setEnabled(enabled: Boolean, clearToken: Boolean, options: CallKotlinOptions) {
		val context = UTSAndroid.getAppContext()
			?: return notifyFail(options, result(-1, "Android application context unavailable"))
		val previous = pushEnabled
		// A change from false to true, or any call with clearToken, bumps the generation. A call
		// from true to true without clearToken leaves it alone, so an in-flight register stays
		// valid.
		if (previous != enabled || clearToken) {
			consentGeneration += 1
		}
		pushEnabled = enabled
		val preferencesEditor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
			.edit()
			.putBoolean(HANDLER_CONSENT_KEY, enabled)
		if (!enabled) {
			preferencesEditor.remove(PENDING_EVENT_KEY).remove(PENDING_CLICKS_KEY)
		}
		if (!preferencesEditor.commit()) {
			return notifyFail(options, result(-1, "Unable to persist U-Push authorization"))
		}
		if (clearToken) cachedToken = ""
		try {
			if (!enabled) {
				// The SDK is disabled only on a real change from on to off.
				if (previous) {
					PushAgent.getInstance(context).disable(object : UPushSettingCallback {
						override fun onSuccess() {
							Log.i(TAG, "U-Push disabled")
						}

						override fun onFailure(code: String, message: String) {
							Log.w(TAG, "U-Push disable failed: $code")
						}
					})
				}
			} else {
				configureEventHandlers(context)
				// The SDK is re-enabled only on a change from off to on, and only for a device
				// that already has a token; a device without one is left for register.
				if (!previous && currentToken(context).isNotEmpty()) {
					val generation = consentGeneration
					PushAgent.getInstance(context).enable(object : UPushSettingCallback {
						override fun onSuccess() {
							// If consent was withdrawn or reset while enable was pending, the SDK
							// is disabled again straight away.
							if (!pushEnabled || generation != consentGeneration) {
								PushAgent.getInstance(context).disable(null)
							}
						}

						override fun onFailure(code: String, message: String) {
							Log.w(TAG, "U-Push enable failed: $code")
						}
					})
				}
			}
			notifySuccess(options, result(0, if (enabled) "U-Push enabled" else "U-Push disabled"))
		} catch (error: Throwable) {
			notifyFail(options, result(-1, "U-Push authorization update failed: ${error.message}"))
		}
	}

	/**
	 * Returns the trimmed meta-data value as a string, or "" when the key or the meta-data bundle
	 * is missing or the lookup throws.
	 */
	private fun manifestValue(context: Context, key: String): String {
		return try {
			val applicationInfo = context.packageManager.getApplicationInfo(
				context.packageName,
				PackageManager.GET_META_DATA
			)
			applicationInfo.metaData?.get(key)?.toString(10)?.trim() ?: ""
		} catch (error: Throwable) {
			Log.w(TAG, "Unable to read vendor Push manifest metadata: $key", error)
			""
		}
	}

	/**
	 * Exact, case-insensitive match against the brand or the manufacturer, with no substring
	 * match. For example, a brand of "Redmi" matches "redmi".
	 */
	private fun isCurrentVendor(vararg names: String): Boolean {
		val brand = (Build.BRAND ?: "").lowercase()
		val manufacturer = (Build.MANUFACTURER ?: "").lowercase()
		return names.any { value -> brand == value.lowercase() || manufacturer == value.lowercase() }
	}

	private fun hasManifestValues(context: Context, vararg keys: String): Boolean {
		return keys.all { key -> manifestValue(context, key).isNotEmpty() }
	}

	private fun classAvailable(className: String): Boolean {
		return try {
			Class.forName(className)
			true
		} catch (_: Throwable) {
			false
		}
	}

	/**
	 * The dependency is checked before credentials, so a missing vendor library reports
	 * dependency_missing even when credentials are also missing.
	 */
	private fun vendorStatus(name: String, className: String, credentialsReady: Boolean): String {
		if (!classAvailable(className)) return "$name:dependency_missing"
		if (!credentialsReady) return "$name:missing_manifest_credentials"
		return "$name:ready"
	}

	private fun fcmStatus(): String {
		return "fcm:disabled"
	}

	/**
	 * A read-only counterpart of configureVendorChannel that uses the same vendor order, where the
	 * first match wins. It only checks; it never registers.
	 */
	private fun inspectVendorChannel(context: Context): String {
		return when {
			isCurrentVendor("vivo") -> vendorStatus(
				"vivo",
				"org.android.agoo.vivo.VivoRegister",
				hasManifestValues(context, VIVO_APP_ID_META_KEY, VIVO_APP_KEY_META_KEY)
			)
			isCurrentVendor("oppo", "oneplus", "realme") -> vendorStatus(
				"oppo",
				"org.android.agoo.oppo.OppoRegister",
				hasManifestValues(context, OPPO_APP_KEY_META_KEY, OPPO_APP_SECRET_META_KEY)
			)
			isCurrentVendor("xiaomi", "redmi", "blackshark") -> vendorStatus(
				"xiaomi",
				"org.android.agoo.xiaomi.MiPushRegistar",
				hasManifestValues(context, XIAOMI_APP_ID_META_KEY, XIAOMI_APP_KEY_META_KEY)
			)
			isCurrentVendor("huawei") -> vendorStatus(
				"huawei",
				"org.android.agoo.huawei.HuaWeiRegister",
				hasManifestValues(context, HUAWEI_APP_ID_META_KEY)
			)
			isCurrentVendor("honor") -> vendorStatus(
				"honor",
				"org.android.agoo.honor.HonorRegister",
				hasManifestValues(context, HONOR_APP_ID_META_KEY)
			)
			isCurrentVendor("meizu") -> vendorStatus(
				"meizu",
				"org.android.agoo.mezu.MeizuRegister",
				hasManifestValues(context, MEIZU_APP_ID_META_KEY, MEIZU_APP_KEY_META_KEY)
			)
			else -> "vendor:not_applicable"
		}
	}

	/**
	 * Calls a static register method found by reflection, so vendor libraries are needed only at
	 * runtime. Any failure, whether a missing class, a wrong signature or an exception inside the
	 * method, is logged and returns false.
	 */
	private fun invokeVendorRegister(className: String, parameterTypes: Array<Class<*>>, vararg arguments: Any?): Boolean {
		return try {
			val registerClass = Class.forName(className)
			val registerMethod = registerClass.getMethod("register", *parameterTypes)
			registerMethod.invoke(null, *arguments)
			true
		} catch (error: Throwable) {
			Log.w(TAG, "Vendor Push registration failed for $className", error)
			false
		}
	}

	/**
	 * Same vendor order as inspectVendorChannel. Credentials are checked before any reflective
	 * call. OPPO, Xiaomi and Meizu pass their two values as extra String arguments, while vivo,
	 * Huawei and Honor pass only the context.
	 */
	private fun configureVendorChannel(context: Context): String {
		return when {
			isCurrentVendor("vivo") -> {
				if (!hasManifestValues(context, VIVO_APP_ID_META_KEY, VIVO_APP_KEY_META_KEY)) {
					"vivo:missing_manifest_credentials"
				} else if (invokeVendorRegister(
					"org.android.agoo.vivo.VivoRegister",
					arrayOf(Context::class.java),
					context
				)) "vivo:register_requested" else "vivo:register_failed"
			}
			isCurrentVendor("oppo", "oneplus", "realme") -> {
				val appKey = manifestValue(context, OPPO_APP_KEY_META_KEY)
				val appSecret = manifestValue(context, OPPO_APP_SECRET_META_KEY)
				if (appKey.isEmpty() || appSecret.isEmpty()) {
					"oppo:missing_manifest_credentials"
				} else if (invokeVendorRegister(
					"org.android.agoo.oppo.OppoRegister",
					arrayOf(Context::class.java, String::class.java, String::class.java),
					context,
					appKey,
					appSecret
				)) "oppo:register_requested" else "oppo:register_failed"
			}
			isCurrentVendor("xiaomi", "redmi", "blackshark") -> {
				val appId = manifestValue(context, XIAOMI_APP_ID_META_KEY)
				val appKey = manifestValue(context, XIAOMI_APP_KEY_META_KEY)
				if (appId.isEmpty() || appKey.isEmpty()) {
					"xiaomi:missing_manifest_credentials"
				} else if (invokeVendorRegister(
					"org.android.agoo.xiaomi.MiPushRegistar",
					arrayOf(Context::class.java, String::class.java, String::class.java),
					context,
					appId,
					appKey
				)) "xiaomi:register_requested" else "xiaomi:register_failed"
			}
			isCurrentVendor("huawei") -> {
				if (!hasManifestValues(context, HUAWEI_APP_ID_META_KEY)) {
					"huawei:missing_manifest_credentials"
				} else if (invokeVendorRegister(
					"org.android.agoo.huawei.HuaWeiRegister",
					arrayOf(Context::class.java),
					context
				)) "huawei:register_requested" else "huawei:register_failed"
			}
			isCurrentVendor("honor") -> {
				if (!hasManifestValues(context, HONOR_APP_ID_META_KEY)) {
					"honor:missing_manifest_credentials"
				} else if (invokeVendorRegister(
					"org.android.agoo.honor.HonorRegister",
					arrayOf(Context::class.java),
					context
				)) "honor:register_requested" else "honor:register_failed"
			}
			isCurrentVendor("meizu") -> {
				val appId = manifestValue(context, MEIZU_APP_ID_META_KEY)
				val appKey = manifestValue(context, MEIZU_APP_KEY_META_KEY)
				if (appId.isEmpty() || appKey.isEmpty()) {
					"meizu:missing_manifest_credentials"
				} else if (invokeVendorRegister(
					"org.android.agoo.mezu.MeizuRegister",
					arrayOf(Context::class.java, String::class.java, String::class.java),
					context,
					appId,
					appKey
				)) "meizu:register_requested" else "meizu:register_failed"
			}
			else -> "vendor:not_applicable"
		}
	}

	/**
	 * The consent generation is captured before any work so the async callback can detect a later
	 * consent change. The registering guard is checked only after agent setup, handler install and
	 * vendor registration have already run on this call.
	 */
	@Synchronized
	fun register(appKey: String, messageSecret: String, debug: Boolean, options: CallKotlinOptions) {
		if (!pushEnabled) return notifyFail(options, result(-1, "Privacy consent required"))
		val generation = consentGeneration
		val context = UTSAndroid.getAppContext()
			?: return options.fail(result(-1, "Android application context unavailable"))
		if (appKey.trim().isEmpty()) {
			return options.fail(result(-1, "Umeng AppKey is missing"))
		}
		if (messageSecret.trim().isEmpty()) {
			return options.fail(result(-1, "Umeng Message Secret is missing"))
		}
		try {
			val agent = PushAgent.getInstance(context)
			agent.setDebugMode(debug)
			agent.onAppStart()
			configureEventHandlers(context)
			fcmChannelState = fcmStatus()
			Log.i(TAG, "U-Push FCM channel setup: $fcmChannelState")
			val vendorChannel = configureVendorChannel(context)
			Log.i(TAG, "U-Push vendor channel setup: $vendorChannel")
			// Uses the same priority as currentToken, and stores the result so an earlier token
			// stays visible while registration refreshes.
			cachedToken = listOf(cachedToken, agent.getRegistrationId(), agent.getDeviceToken())
				.firstOrNull { !it.isNullOrBlank() }?.trim() ?: ""
			if (cachedToken.isNotEmpty()) {
				Log.i(TAG, "U-Push existing token found; refreshing SDK registration")
			}
			if (registering) {
				return options.fail(result(-1, "Umeng U-Push registration already in progress"))
			}
			registering = true
			agent.register(object : UPushRegisterCallback {
				override fun onSuccess(deviceToken: String) {
					registering = false
					// Consent changed while registration was pending. The SDK is disabled only if
					// consent is now off; a mere generation change with consent still on just
					// fails this call.
					if (!pushEnabled || generation != consentGeneration) {
						if (!pushEnabled) agent.disable(null)
						return notifyFail(options, result(-1, "U-Push registration cancelled after consent changed"))
					}
					val token = deviceToken.trim()
					if (token.isEmpty()) {
						return options.fail(result(-1, "Umeng U-Push returned an empty Device Token"))
					}
					cachedToken = token
					emitEvent("token", token)
					Log.i(TAG, "U-Push registration succeeded; tokenLength=${token.length}, tokenSuffix=${token.takeLast(6)}")
					options.success(
						result(
							0,
							"Umeng U-Push registered",
							registrationData(token, false, vendorChannel)
						)
					)
				}

				// The error is emitted as an event only under unchanged consent, but the fail
				// reply with masked diagnostics is sent in every case.
				override fun onFailure(errorCode: String, errorMessage: String) {
					registering = false
					if (pushEnabled && generation == consentGeneration) emitEvent("registration_error", errorCode)
					val errorData = registrationDiagnostics(context, appKey, messageSecret, vendorChannel)
					errorData["errorCode"] = errorCode
					errorData["errorMessage"] = errorMessage
					Log.e(TAG, "U-Push registration failed; errorCode=$errorCode, errorMessage=$errorMessage")
					options.fail(result(-1, "Umeng U-Push registration failed", errorData))
				}
			})
		} catch (error: Throwable) {
			registering = false
			Log.e(TAG, "Umeng U-Push registration failed", error)
			options.fail(result(-1, "Umeng U-Push registration failed: ${error.message}"))
		}
	}

	fun setAlias(alias: String, aliasType: String, options: CallKotlinOptions) {
		changeAlias(alias, aliasType, false, options)
	}

	fun deleteAlias(alias: String, aliasType: String, options: CallKotlinOptions) {
		changeAlias(alias, aliasType, true, options)
	}

	fun addTags(tags: List<String>, options: CallKotlinOptions) {
		changeTags(tags, false, options)
	}

	fun deleteTags(tags: List<String>, options: CallKotlinOptions) {
		changeTags(tags, true, options)
	}

	/**
	 * Duplicates are removed and a null list becomes empty; on failure, the fail reply still
	 * carries whatever tags were returned.
	 */
	fun getTags(options: CallKotlinOptions) {
		val context = UTSAndroid.getAppContext()
			?: return options.fail(result(-1, "Android application context unavailable"))
		try {
			PushAgent.getInstance(context).getTagManager().getTags(object : UPushTagCallback<List<String>> {
				override fun onMessage(isSuccess: Boolean, tags: List<String>?) {
					val data = UTSJSONObject()
					data["tags"] = (tags ?: emptyList<String>()).distinct().toTypedArray()
					if (isSuccess) {
						options.success(result(0, "Umeng U-Push tags loaded", data))
					} else {
						options.fail(result(-1, "Umeng U-Push tags load failed", data))
					}
				}
			})
		} catch (error: Throwable) {
			options.fail(result(-1, "Umeng U-Push tags load failed: ${error.message}"))
		}
	}

	/**
	 * Tags are trimmed, blanks are dropped and duplicates removed before validation. For example,
	 * [" a ", "a", ""] becomes ["a"]. A single invalid tag fails the whole call without contacting
	 * the SDK, and the reply echoes the cleaned list.
	 */
	private fun changeTags(tags: List<String>, deleting: Boolean, options: CallKotlinOptions) {
		val context = UTSAndroid.getAppContext()
		val cleaned = tags.map { value -> value.trim() }.filter { value -> value.isNotEmpty() }.distinct()
		if (context == null || cleaned.isEmpty()) {
			return options.fail(result(-1, "Umeng U-Push tag arguments are invalid"))
		}
		for (tag in cleaned) {
			if (!isValidTag(tag)) {
				return options.fail(result(-1, "Umeng U-Push tag arguments are invalid"))
			}
		}
		val callback = object : UPushTagCallback<ITagManager.Result> {
			override fun onMessage(isSuccess: Boolean, response: ITagManager.Result?) {
				val data = UTSJSONObject()
				data["tags"] = cleaned.toTypedArray()
				data["deleted"] = deleting
				if (isSuccess) {
					options.success(result(0, "Umeng U-Push tags updated", data))
				} else {
					options.fail(result(-1, "Umeng U-Push tags update failed", data))
				}
			}
		}
		try {
			val tagManager = PushAgent.getInstance(context).getTagManager()
			if (deleting) {
				tagManager.deleteTags(callback, *cleaned.toTypedArray())
			} else {
				tagManager.addTags(callback, *cleaned.toTypedArray())
			}
		} catch (error: Throwable) {
			options.fail(result(-1, "Umeng U-Push tags update failed: ${error.message}"))
		}
	}

	/**
	 * Accepts at most 128 characters, each printable ASCII from '!' to '~', which excludes spaces
	 * and non-ASCII. Commas and a double pipe are refused. For example, "vip|1" passes while
	 * "vip||1" and "vip 1" fail.
	 */
	private fun isValidTag(value: String): Boolean {
		if (value.length > 128 || value.contains(',') || value.contains("||")) {
			return false
		}
		return value.all { it in '!'..'~' }
	}

	/**
	 * Blankness is tested on trimmed copies, but the untrimmed alias and type are what reach the
	 * SDK and the reply. The SDK's own message becomes the reply message.
	 */
	private fun changeAlias(alias: String, aliasType: String, deleting: Boolean, options: CallKotlinOptions) {
		val context = UTSAndroid.getAppContext()
		if (context == null || alias.trim().isEmpty() || aliasType.trim().isEmpty()) {
			return options.fail(result(-1, "Umeng U-Push alias arguments are invalid"))
		}
		val callback = object : UPushAliasCallback {
			override fun onMessage(isSuccess: Boolean, message: String) {
				val data = UTSJSONObject()
				data["alias"] = alias
				data["aliasType"] = aliasType
				data["deleted"] = deleting
				if (isSuccess) {
					options.success(result(0, message, data))
				} else {
					options.fail(result(-1, message, data))
				}
			}
		}
		try {
			val agent = PushAgent.getInstance(context)
			if (deleting) {
				agent.deleteAlias(alias, aliasType, callback)
			} else {
				agent.setAlias(alias, aliasType, callback)
			}
		} catch (error: Throwable) {
			options.fail(result(-1, "Umeng U-Push alias operation failed: ${error.message}"))
		}
	}

	/**
	 * Registers a single listener, replacing any earlier one, and answers it at once with a
	 * listener_ready event. Handlers are reinstalled only when consent is on. If that setup
	 * throws, the listener is cleared again.
	 */
	fun listen(options: CallKotlinOptions) {
		val context = UTSAndroid.getAppContext()
			?: return options.fail(result(-1, "Android application context unavailable"))
		try {
			eventListener = options
			if (pushEnabled) configureEventHandlers(context)
			options.success(result(0, "Umeng U-Push event listener ready", eventData("listener_ready", "")))
		} catch (error: Throwable) {
			eventListener = null
			options.fail(result(-1, "Umeng U-Push event listener failed: ${error.message}"))
		}
	}

	/**
	 * Returns the oldest surviving click, at index 0, without removing it; only
	 * acknowledgePendingEvent deletes entries. With nothing stored, it still succeeds, with
	 * payload "" and no id.
	 */
	fun consumePendingEvent(options: CallKotlinOptions) {
		val context = UTSAndroid.getAppContext()
			?: return options.fail(result(-1, "Android application context unavailable"))
		try {
			val pending = pendingClicks(context).optJSONObject(0)
			val payload = pending?.optString("payload")
			val data = eventData("click", payload ?: "")
			if (pending != null) {
				data["id"] = pending.getString("id")
				data["receivedAt"] = pending.getLong("receivedAt")
			}
			options.success(result(0, "Umeng U-Push pending event read", data))
		} catch (error: Exception) {
			options.fail(result(-1, "Pending push event read failed: ${error.message}"))
		}
	}

	/**
	 * The pruned queue is returned as a JSON string, not as a structured array.
	 */
	fun getPendingEvents(options: CallKotlinOptions) {
		val context = UTSAndroid.getAppContext()
			?: return options.fail(result(-1, "Android application context unavailable"))
		try {
			val data = UTSJSONObject()
			data["events"] = pendingClicks(context).toString()
			options.success(result(0, "Umeng U-Push pending clicks read", data))
		} catch (error: Exception) {
			options.fail(result(-1, "Pending push clicks read failed: ${error.message}"))
		}
	}

	/**
	 * Removes every entry whose id matches. An unknown id still succeeds and leaves the pruned
	 * list as it was. The lock keeps a concurrent storePendingEvent from being lost between the
	 * read and the write.
	 */
	@Synchronized
	fun acknowledgePendingEvent(id: String, options: CallKotlinOptions) {
		val context = UTSAndroid.getAppContext()
			?: return options.fail(result(-1, "Android application context unavailable"))
		try {
			val clicks = pendingClicks(context)
			val remaining = JSONArray()
			for (index in 0 until clicks.length()) {
				val click = clicks.getJSONObject(index)
				if (click.optString("id") != id) remaining.put(click)
			}
			if (!context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
					.edit()
					.putString(PENDING_CLICKS_KEY, remaining.toString())
					.commit()) {
				throw IllegalStateException("Unable to acknowledge push click")
			}
			options.success(result(0, "Umeng U-Push click acknowledged"))
		} catch (error: Exception) {
			options.fail(result(-1, "Push click acknowledgment failed: ${error.message}"))
		}
	}
}
