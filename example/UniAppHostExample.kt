// The start: a uni-app app loads these plug-ins, so this example does the host's part under
// Robolectric. The application is created, the push module's hook runs as the runtime runs it at
// app creation, an activity starts, and entry points are called through their ...ByJs forms with
// option objects filled as the runtime fills them from a JS object. Each callback's result is
// printed. Run it with: mvn -q test-compile exec:exec
import android.app.Activity
import android.os.Looper
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.adjustSdk.AdjustReadIdOptionsJSONObject
import uts.sdk.modules.adjustSdk.getAdjustAdidByJs
import uts.sdk.modules.umengAnalyticsSdk.UmengEventOptionsJSONObject
import uts.sdk.modules.umengAnalyticsSdk.UmengInitOptionsJSONObject
import uts.sdk.modules.umengAnalyticsSdk.initUmengByJs
import uts.sdk.modules.umengAnalyticsSdk.trackUmengEventByJs
import uts.sdk.modules.umengPush.UmengPushApplicationHook
import uts.sdk.modules.umengPush.UmengPushBaseOptionsJSONObject
import uts.sdk.modules.umengPush.UmengPushEnabledOptionsJSONObject
import uts.sdk.modules.umengPush.UmengPushRegisterOptionsJSONObject
import uts.sdk.modules.umengPush.UmengPushTagsOptionsJSONObject
import uts.sdk.modules.umengPush.addUmengPushTagsByJs
import uts.sdk.modules.umengPush.getUmengPushSdkStatusByJs
import uts.sdk.modules.umengPush.onUmengPushEventsByJs
import uts.sdk.modules.umengPush.registerUmengPushByJs
import uts.sdk.modules.umengPush.setUmengPushEnabledByJs

@RunWith(RobolectricTestRunner::class)
class UniAppHostExample {
    private fun print(name: String, outcome: String) = UTSCallback { args ->
        println("$name $outcome: ${args.firstOrNull()}")
        Unit
    }

    /** Lets the main looper deliver what the plug-ins posted to it. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun run() {
        UmengPushApplicationHook().onCreate(RuntimeEnvironment.getApplication())
        Robolectric.buildActivity(Activity::class.java).setup()

        getAdjustAdidByJs(AdjustReadIdOptionsJSONObject().apply { fail = print("getAdjustAdid", "fail") })
        initUmengByJs(UmengInitOptionsJSONObject().apply {
            appKey = "5f0a1b2c3d4e5f6a7b8c9d0e"
            channel = "example"
            success = print("initUmeng", "success")
            fail = print("initUmeng", "fail")
        })
        trackUmengEventByJs(UmengEventOptionsJSONObject().apply {
            eventName = "purchase"
            properties = io.dcloud.uts._uO("vip" to true, "price" to 9.5, "count" to "3")
            success = print("trackUmengEvent", "success")
            fail = print("trackUmengEvent", "fail")
        })

        onUmengPushEventsByJs(print("onUmengPushEvents", "event"))
        setUmengPushEnabledByJs(UmengPushEnabledOptionsJSONObject().apply {
            enabled = true
            success = print("setUmengPushEnabled", "success")
        })
        settle()
        registerUmengPushByJs(UmengPushRegisterOptionsJSONObject().apply {
            appKey = "5f0a1b2c3d4e5f6a7b8c9d0e"
            messageSecret = "0123456789abcdef0123456789abcdef"
            success = print("registerUmengPush", "success")
            fail = print("registerUmengPush", "fail")
        })
        settle()
        addUmengPushTagsByJs(UmengPushTagsOptionsJSONObject().apply {
            tags = UTSArray(" vip ", "beta", "vip")
            success = print("addUmengPushTags", "success")
            fail = print("addUmengPushTags", "fail")
        })
        getUmengPushSdkStatusByJs(UmengPushBaseOptionsJSONObject().apply {
            success = print("getUmengPushSdkStatus", "success")
        })
        settle()
    }
}
