/*
 * Exercises the push plug-in's ...ByJs entry points against PushAgent under Robolectric. PushAgent
 * and the plug-in post their answers to the paused main looper, so tests call settle() after
 * asynchronous calls before reading the ok, failed and events recorders. Before each test,
 * NativeCode's static fields for the enabled flag, the in-flight registration, the cached token
 * and the listener are reset, which mimics a new process. Consent is granted or withdrawn through
 * setUmengPushEnabledByJs. It lasts across a simulated restart because UmengPushApplicationHook
 * reads a flag in the "umeng_push_bridge" preferences and restores the message and click handlers
 * from it. Clicks are also stored in those preferences as pending events until they are
 * acknowledged.
 */
package uts.sdk.modules.umengPush

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.app.ApplicationExitInfo
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import com.umeng.message.PushAgent
import com.umeng.message.entity.UMessage
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder
import org.robolectric.shadows.ShadowBuild
import uts.sdk.modules.Received
import uts.sdk.modules.data

@RunWith(RobolectricTestRunner::class)
class UmengPushTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val agent: PushAgent get() = PushAgent.getInstance(app)
    private val ok = Received()
    private val failed = Received()
    private val events = Received()

    /** NativeCode's state lives as long as the process: each test starts as a new process would. */
    @Before
    fun newProcess() {
        // The field names and value types must match NativeCode's private static fields; set(null,
        // value) works only on static fields, and getDeclaredField throws after a rename.
        mapOf("pushEnabled" to false, "registering" to false, "cachedToken" to "", "eventListener" to null).forEach { (name, value) ->
            NativeCode::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
        }
    }

    /**
     * Robolectric runs posted work on the paused main looper only when it idles, so callbacks
     * posted by PushAgent.register, enable, disable, alias and tag calls arrive only after this.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idle()

    private fun base() = UmengPushBaseOptionsJSONObject().apply { success = ok.callback; fail = failed.callback }

    /**
     * Settles at once, so the enable or disable answer and any listener event it causes have
     * arrived before the caller reads them.
     */
    private fun enable(enabled: Boolean, clearToken: Boolean? = null) {
        setUmengPushEnabledByJs(UmengPushEnabledOptionsJSONObject().apply {
            this.enabled = enabled
            this.clearToken = clearToken
            success = ok.callback
            fail = failed.callback
        })
        settle()
    }

    private fun register(key: String = APP_KEY, secret: String = SECRET) = registerUmengPushByJs(UmengPushRegisterOptionsJSONObject().apply {
        appKey = key
        messageSecret = secret
        success = ok.callback
        fail = failed.callback
    })

    /**
     * The status read does not settle, so these tests rely on the status entry answering at once.
     */
    private fun status(): UTSJSONObject {
        getUmengPushSdkStatusByJs(base())
        return ok.last.data
    }

    private fun alias(name: String, type: String, deleting: Boolean = false) = UmengPushAliasOptionsJSONObject().apply {
        alias = name
        aliasType = type
        success = ok.callback
        fail = failed.callback
    }.let { if (deleting) deleteUmengPushAliasByJs(it) else setUmengPushAliasByJs(it) }

    private fun tags(vararg values: String, deleting: Boolean = false) = UmengPushTagsOptionsJSONObject().apply {
        tags = UTSArray(*values)
        success = ok.callback
        fail = failed.callback
    }.let { if (deleting) deleteUmengPushTagsByJs(it) else addUmengPushTagsByJs(it) }

    /**
     * Settles because the tag manager answers getTags through the main looper.
     */
    private fun heldTags(): List<Any?> {
        getUmengPushTagsByJs(base())
        settle()
        return (ok.last.data["tags"] as Array<*>).toList()
    }

    /**
     * Later tests read msg_id back out of a stored payload to tell which click is which.
     */
    private fun message(id: String) = UMessage(JSONObject().put("msg_id", id).put("body", JSONObject().put("title", "Hi").put("text", id)))

    /**
     * Fails with a NullPointerException if no click handler is registered on the agent, which the
     * tests expect until consent is granted.
     */
    private fun click(id: String) = agent.getNotificationClickHandler()!!.launchApp(app, message(id))

    /**
     * The pending events arrive as a JSON array string in data.events, not as a UTS array.
     */
    private fun pending(): JSONArray {
        getPendingUmengPushEventsByJs(base())
        return JSONArray(ok.last.data["events"] as String)
    }

    private fun eventTypes() = events.results.map { it.data["eventType"] }

    @Test
    fun hookRestoresHandlersOnlyAfterConsent() {
        UmengPushApplicationHook().onCreate(app)
        // With no stored consent flag, the hook registers no message handler.
        assertNull(agent.getMessageHandler())
        app.getSharedPreferences("umeng_push_bridge", Context.MODE_PRIVATE).edit().putBoolean("handler_consent_granted", true).commit()
        UmengPushApplicationHook().onCreate(app)
        val handler = agent.getMessageHandler()
        assertNotNull(handler)
        onUmengPushEventsByJs(events.callback)
        handler!!.dealWithCustomMessage(app, message("m1"))
        settle()
        // Registering the listener emits listener_ready first; the custom message then adds
        // received.
        assertEquals(listOf("listener_ready", "received"), eventTypes())
    }

    @Test
    fun consentPersistsAndWithdrawingItDisablesTheSdkAndDropsClicks() {
        enable(true)
        // Clearing the static state and running the hook again mimics a restart; registration then
        // succeeds because consent was persisted by enable(true).
        newProcess()
        UmengPushApplicationHook().onCreate(app)
        register()
        settle()
        assertEquals("Umeng U-Push registered", ok.last["message"])
        click("c1")
        assertEquals(1, pending().length())
        // Withdrawing consent with clearToken disables the agent and empties the pending clicks,
        // and after the next restart, registration is refused for lack of consent.
        enable(false, clearToken = true)
        assertEquals("U-Push disabled", ok.last["message"])
        assertFalse(agent.isEnabled)
        assertEquals(0, pending().length())
        newProcess()
        UmengPushApplicationHook().onCreate(app)
        register()
        settle()
        assertEquals("Privacy consent required", failed.last["message"])
    }

    @Test
    fun registerAnswersTheIssuedTokenAndEmitsIt() {
        onUmengPushEventsByJs(events.callback)
        enable(true)
        register()
        settle()
        val token = agent.getRegistrationId()
        assertEquals("Umeng U-Push registered", ok.last["message"])
        // cached is false because the agent issued this token on the first registration; with no
        // vendor brand set and no FCM, the channel strings stay at their defaults.
        assertEquals(mapOf("token" to token, "cached" to false, "vendorChannel" to "vendor:not_applicable", "fcmEnabled" to false, "fcmChannel" to "fcm:disabled"), ok.last.data)
        assertEquals(listOf("listener_ready", "token"), eventTypes())
        assertEquals(token, events.last.data["payload"])
        assertEquals(token, status()["token"])
    }

    @Test
    fun registerNeedsConsentCredentialsAndNoRegistrationInFlight() {
        // Without a settle between them, the second of the two valid registers finds the first one
        // still in flight, because PushAgent only answers after the looper idles. The failures
        // therefore come in order: consent, blank key, empty secret, and registration in progress.
        register()
        settle()
        enable(true)
        register(key = " ")
        register(secret = "")
        register()
        register()
        settle()
        assertEquals(listOf("Privacy consent required", "Umeng AppKey is missing", "Umeng Message Secret is missing",
            "Umeng U-Push registration already in progress"), failed.messages)
        assertEquals("Umeng U-Push registered", ok.last["message"])
    }

    @Test
    fun registrationFailureAnswersDiagnostics() {
        @Suppress("DEPRECATION")
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        onUmengPushEventsByJs(events.callback)
        enable(true)
        register()
        settle()
        assertEquals("Umeng U-Push registration failed", failed.last["message"])
        val diagnostics = failed.last.data
        // The diagnostics give only the AppKey's last six characters and the secret's length, 32,
        // never the values.
        assertEquals("8c9d0e", diagnostics["appKeySuffix"])
        assertEquals(SECRET.length, diagnostics["messageSecretLength"])
        assertEquals("Network unavailable", diagnostics["errorMessage"])
        assertEquals(listOf("listener_ready", "registration_error"), eventTypes())
    }

    @Test
    fun statusShowsTheTokenOnlyWhileEnabled() {
        enable(true)
        register()
        settle()
        assertEquals(agent.getRegistrationId(), status()["token"])
        enable(false)
        val data = status()
        assertEquals(false, data["enabled"])
        // Once push is disabled, the status hides the token as an empty string even though the
        // agent still holds it.
        assertEquals("", data["token"])
        assertEquals("vendor:not_applicable", data["vendorChannel"])
        assertEquals("fcm:disabled", data["fcmStatus"])
        assertEquals(false, data["fcmEnabled"])
    }

    @Test
    fun aliasIsCheckedThenSetAndDeleted() {
        alias(" ", "account")
        alias("user-1", " ")
        // A blank alias and a blank alias type are each rejected before the agent is called.
        assertEquals(2, failed.messages.count { it == "Umeng U-Push alias arguments are invalid" })
        alias("user-1", "account")
        settle()
        assertEquals(mapOf("alias" to "user-1", "aliasType" to "account", "deleted" to false), ok.last.data)
        alias("user-1", "account", deleting = true)
        settle()
        // Deleting with the same alias and type that were set makes the agent report deleted true.
        assertEquals(true, ok.last.data["deleted"])
    }

    @Test
    fun tagsAreTrimmedDedupedAndHeld() {
        // " vip " is trimmed, "" is dropped and the second "vip" is removed, keeping the
        // first-seen order: vip, beta.
        tags(" vip ", "", "vip", "beta")
        settle()
        assertEquals(listOf("vip", "beta"), (ok.last.data["tags"] as Array<*>).toList())
        tags("beta", deleting = true)
        settle()
        assertEquals(listOf("vip"), heldTags())
    }

    @Test
    fun anInvalidTagRejectsTheWholeCall() {
        // Each list pairs a valid tag with one bad one: longer than 128 characters, containing a
        // comma, "||" or a space, or non-ASCII. The list of blanks is the sixth failure, and
        // heldTags shows that not even "fine" was added.
        for (bad in listOf("a".repeat(129), "a,b", "a||b", "a b", "标签")) tags("fine", bad)
        tags(" ", "")
        assertEquals(6, failed.messages.count { it == "Umeng U-Push tag arguments are invalid" })
        assertEquals(emptyList<Any>(), heldTags())
    }

    @Test
    fun listenerHearsMessagesAndEveryClickPathWhileConsentHolds() {
        onUmengPushEventsByJs(events.callback)
        enable(true)
        val messages = agent.getMessageHandler()!!
        val clicks = agent.getNotificationClickHandler()!!
        messages.dealWithNotificationMessage(app, message("n"))
        messages.dealWithCustomMessage(app, message("c"))
        clicks.launchApp(app, message("1"))
        clicks.openUrl(app, message("2"))
        clicks.openActivity(app, message("3"))
        clicks.dealWithCustomAction(app, message("4"))
        settle()
        // The four click paths each yield click and the two message paths each yield received,
        // giving 7 events with listener_ready.
        assertEquals(listOf("listener_ready", "received", "received", "click", "click", "click", "click"), eventTypes())
        enable(false)
        messages.dealWithCustomMessage(app, message("late"))
        clicks.launchApp(app, message("late"))
        settle()
        // After consent is withdrawn, the late message and click emit nothing, so the count stays
        // at 7.
        assertEquals(7, events.results.size)
    }

    @Test
    fun clicksWaitUntilAcknowledged() {
        enable(true)
        // This click happens before any listener exists and is still stored as pending.
        click("first")
        onUmengPushEventsByJs(events.callback)
        click("second")
        settle()
        // The listener's click event carries the id of the second pending entry, so pending
        // entries and events share ids.
        assertEquals(pending().getJSONObject(1).getString("id"), events.last.data["id"])
        consumePendingUmengPushEventByJs(base())
        val oldest = ok.last.data
        // Consuming returns the oldest pending click without removing it; only acknowledging its
        // id lets the next consume return "second".
        assertEquals("first", JSONObject(oldest["payload"] as String).getString("msg_id"))
        acknowledgeUmengPushEventByJs(UmengPushAcknowledgeOptionsJSONObject().apply {
            id = oldest["id"] as String
            success = ok.callback
        })
        assertEquals("Umeng U-Push click acknowledged", ok.last["message"])
        consumePendingUmengPushEventByJs(base())
        assertEquals("second", JSONObject(ok.last.data["payload"] as String).getString("msg_id"))
    }

    @Test
    fun pendingClicksDropDayOldEntriesAndKeepTheNewest20() {
        enable(true)
        // Writes directly into the plug-in's pending_clicks preference an entry received 25 hours
        // ago, which is dropped when the list is read.
        val dayOld = JSONObject().put("id", "old").put("payload", "{}").put("receivedAt", System.currentTimeMillis() - 25 * 3600 * 1000L)
        app.getSharedPreferences("umeng_push_bridge", Context.MODE_PRIVATE).edit().putString("pending_clicks", JSONArray().put(dayOld).toString()).commit()
        assertEquals(0, pending().length())
        repeat(21) { click("m$it") }
        val clicks = pending()
        assertEquals(20, clicks.length())
        // After 21 clicks, only the newest 20 remain, so m0 is gone and m1 is the oldest.
        assertEquals("m1", JSONObject(clicks.getJSONObject(0).getString("payload")).getString("msg_id"))
    }

    /**
     * setup() moves the activity through create, start, resume and visible.
     */
    private fun startActivity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun settingsOptions() = UmengPushNotificationSettingsOptionsJSONObject().apply { success = ok.callback; fail = failed.callback }

    private fun permissionStatus(): Any? {
        getAndroidNotificationPermissionStatusByJs(base())
        settle()
        return ok.last.data["permission"]
    }

    @Test
    fun notificationPermissionIsAskedThroughTheHostOnce() {
        val activity = startActivity()
        // Before any request, the permission is not granted and its status is notDetermined.
        assertEquals(false, getAndroidNotificationPermissionByJs())
        assertEquals("notDetermined", permissionStatus())
        requestAndroidNotificationPermissionByJs(settingsOptions())
        settle()
        // The request goes through the started activity for POST_NOTIFICATIONS alone; Robolectric
        // does not grant it, so the answer is denied.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        assertEquals("denied", ok.last.data["permission"])
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Once the permission is granted, both the status entry and the boolean getter report it.
        assertEquals("authorized", permissionStatus())
        assertEquals(true, getAndroidNotificationPermissionByJs())
    }

    @Test
    fun notificationSettingsOpenForTheAppAndNeedAnActivity() {
        openAndroidNotificationSettingsByJs(settingsOptions())
        requestAndroidNotificationPermissionByJs(settingsOptions())
        settle()
        // Both calls fail with the same message when no activity has been started.
        assertEquals(listOf("Unable to get Android activity", "Unable to get Android activity"), failed.messages)
        val activity = startActivity()
        openAndroidNotificationSettingsByJs(settingsOptions())
        settle()
        assertEquals("notification_settings", ok.last.data["action"])
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.action)
        // The settings intent names the app through EXTRA_APP_PACKAGE.
        assertEquals(app.packageName, started.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }

    @Test
    fun appDetailsOpenWhenNotificationSettingsCannot() {
        // With checkActivities on, starting an intent that no activity resolves throws. Only the
        // app-details intent is given a resolver, so the notification settings intent fails and
        // the app-details screen is opened instead.
        shadowOf(app).checkActivities(true)
        val details = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + app.packageName))
        shadowOf(app.packageManager).addResolveInfoForIntent(details, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "AppDetails" }
        })
        val activity = startActivity()
        openAndroidNotificationSettingsByJs(settingsOptions())
        settle()
        assertEquals("app_settings", ok.last.data["action"])
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun lastProcessExitIsReadFromAndroid() {
        // The answer is null when Android holds no exit record for the package.
        assertNull(getAndroidLastProcessExitInfoByJs())
        shadowOf(app.getSystemService(ActivityManager::class.java)).addApplicationExitInfo(
            ApplicationExitInfoBuilder.newBuilder().setProcessName(app.packageName)
                .setReason(ApplicationExitInfo.REASON_USER_REQUESTED).setTimestamp(1_700_000_000_000L).build()
        )
        // REASON_USER_REQUESTED becomes "user_requested", and the timestamp comes back as a
        // Double, 1.7e12.
        assertEquals(mapOf("reason" to "user_requested", "timestamp" to 1.7e12), getAndroidLastProcessExitInfoByJs())
    }

    @Test
    fun vendorChannelFollowsTheBrandAndTheManifest() {
        ShadowBuild.setBrand("Xiaomi")
        enable(true)
        // With brand Xiaomi, the status reports dependency_missing before registration.
        assertEquals("xiaomi:dependency_missing", status()["vendorChannel"])
        register()
        settle()
        // Registering without the Xiaomi meta-data reports missing_manifest_credentials.
        assertEquals("xiaomi:missing_manifest_credentials", ok.last.data["vendorChannel"])
        // Once the app_id and app_key meta-data are present, the vendor step gets as far as
        // registering and reports register_failed.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData = Bundle().apply {
            putInt("nova.push.xiaomi.app_id", 2882303)
            putString("nova.push.xiaomi.app_key", "5123456789")
        }
        register()
        settle()
        assertEquals("xiaomi:register_failed", ok.last.data["vendorChannel"])
    }

    private companion object {
        const val APP_KEY = "5f660d349f661e2b5226f00e"
        const val SECRET = "0123456789abcdef0123456789abcdef"
    }
}
