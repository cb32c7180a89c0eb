/*
 * Drives the analytics plug-in's ...ByJs entry points under Robolectric and checks the messages
 * and data they hand back. Before each test, three static flags of NativeCode are reset through
 * reflection, so no test sees another's initialization or collection state. Every helper wires the
 * same ok and failed recorders, so assertions compare the ordered list of messages each recorder
 * collected. The tests show that the AppKey must not be blank, that tracking, pages, sign-in and
 * user properties need initialization with collection on, and how event property values and
 * real-time debug links are interpreted.
 */
package uts.sdk.modules.umengAnalyticsSdk

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import uts.sdk.modules.Received
import uts.sdk.modules.data

@RunWith(RobolectricTestRunner::class)
class UmengAnalyticsTest {
    private val ok = Received()
    private val failed = Received()

    /** NativeCode's state lives as long as the process: each test starts as a new process would. */
    @Before
    fun newProcess() {
        // The names must match NativeCode's private static fields exactly: getDeclaredField throws
        // NoSuchFieldException after a rename, and setBoolean(null, false) works only on static
        // fields.
        for (name in listOf("preInitialized", "initialized", "collectionEnabled")) {
            NativeCode::class.java.getDeclaredField(name).apply { isAccessible = true }.setBoolean(null, false)
        }
    }

    private fun initOptions(key: String) = UmengInitOptionsJSONObject().apply {
        appKey = key
        channel = "test"
        success = ok.callback
        fail = failed.callback
    }

    private fun base() = UmengBaseOptionsJSONObject().apply { success = ok.callback; fail = failed.callback }

    private fun initialize() = initUmengByJs(initOptions(APP_KEY))

    private fun track(properties: UTSJSONObject? = null) = trackUmengEventByJs(UmengEventOptionsJSONObject().apply {
        eventName = "purchase"
        this.properties = properties
        success = ok.callback
        fail = failed.callback
    })

    private fun page(start: Boolean) = UmengPageOptionsJSONObject().apply {
        pageName = "home"
        success = ok.callback
        fail = failed.callback
    }.let { if (start) startUmengPageByJs(it) else endUmengPageByJs(it) }

    private fun signIn() = signInUmengByJs(UmengAccountOptionsJSONObject().apply {
        userId = "user-1"
        success = ok.callback
        fail = failed.callback
    })

    private fun refresh(argument: String) = refreshUmengRealTimeDebugByJs(UmengRuntimeArgumentOptionsJSONObject().apply {
        runtimeArgument = argument
        success = ok.callback
        fail = failed.callback
    })

    private fun status(): UTSJSONObject {
        getUmengStatusByJs(base())
        return ok.last.data
    }

    @Test
    fun preInitCompletesOnceAndNeedsAnAppKey() {
        // A key of one space is rejected as missing, just like an empty key.
        preInitUmengByJs(initOptions(" "))
        assertEquals(listOf("Umeng AppKey is missing"), failed.messages)
        preInitUmengByJs(initOptions(APP_KEY))
        // A repeated preInit still goes to success, with "already completed", instead of failing.
        preInitUmengByJs(initOptions(APP_KEY))
        assertEquals(listOf("Umeng preInit completed", "Umeng preInit already completed"), ok.messages)
        assertEquals(true, ok.last["preInitialized"])
    }

    @Test
    fun initializeStartsTheSdkAndResumesAfterDisable() {
        initUmengByJs(initOptions(""))
        assertEquals(listOf("Umeng AppKey is missing"), failed.messages)
        initialize()
        assertEquals("Umeng initialized", ok.last["message"])
        assertEquals(true, status()["sdkInitialized"])
        disableUmengByJs(base())
        // After disable, initializing again reports "collection resumed" instead of "initialized",
        // and tracking then succeeds again.
        initialize()
        assertEquals("Umeng collection resumed", ok.last["message"])
        track()
        assertEquals("Umeng event tracked", ok.last["message"])
    }

    @Test
    fun trackEventNeedsInitializeAndCollection() {
        track()
        initialize()
        track()
        assertEquals("Umeng event tracked", ok.last["message"])
        disableUmengByJs(base())
        track()
        // A call before initialize and a call after disable fail with the same text, so after
        // disable, tracking treats the SDK as not initialized.
        assertEquals(listOf("Umeng is not initialized", "Umeng is not initialized"), failed.messages)
    }

    @Test
    fun eventPropertiesKeepTextAndBecomeNumbersOrAreLeftOut() {
        initialize()
        // Worked types: true and 3.0 become Integer; 3000000000, which is beyond Int range, and
        // 2.5 become Float; "12" and "abc" stay String; 1e300, the nested object and null are left
        // out.
        track(_uO("vip" to true, "count" to 3.0, "big" to 3000000000L, "price" to 2.5, "digits" to "12",
            "word" to "abc", "huge" to 1e300, "nested" to _uO("a" to 1), "none" to null))
        // The accepted types are read from the last "trackEvent accepted" log line under tag
        // UmengAnalyticsUTS, in the form name:Type joined by commas after "propertyTypes=".
        val accepted = ShadowLog.getLogsForTag("UmengAnalyticsUTS").map { it.msg }.last { it.contains("trackEvent accepted") }
        assertEquals(
            setOf("vip:Integer", "count:Integer", "big:Float", "price:Float", "digits:String", "word:String"),
            accepted.substringAfter("propertyTypes=").split(",").toSet()
        )
    }

    @Test
    fun pagesAreRecordedOnlyOnceInitialized() {
        page(true)
        assertEquals(listOf("Umeng is not initialized"), failed.messages)
        initialize()
        page(true)
        page(false)
        assertEquals(listOf("Umeng initialized", "Umeng page lifecycle recorded", "Umeng page lifecycle recorded"), ok.messages)
    }

    @Test
    fun signOffBeforeInitializeIsSkippedAndSignInNeedsIt() {
        signOffUmengByJs(base())
        // Sign-off before initialization succeeds with a skip message instead of failing, while
        // sign-in in the same state fails.
        assertEquals("Umeng sign off skipped before initialization", ok.last["message"])
        signIn()
        assertEquals(listOf("Umeng is not initialized"), failed.messages)
        initialize()
        signIn()
        assertEquals("Umeng account signed in", ok.last["message"])
        signOffUmengByJs(base())
        assertEquals("Umeng account signed off", ok.last["message"])
    }

    @Test
    fun userPropertiesNeedInitialize() {
        val properties = UmengPropertiesOptionsJSONObject().apply {
            properties = _uO("level" to 3, "plan" to "pro", "none" to null)
            success = ok.callback
            fail = failed.callback
        }
        // The first call is made before initialize and must fail; the same options object is then
        // reused once the SDK is initialized.
        setUmengUserPropertiesByJs(properties)
        assertEquals(listOf("Umeng is not initialized"), failed.messages)
        initialize()
        setUmengUserPropertiesByJs(properties)
        assertEquals("Umeng user properties updated", ok.last["message"])
    }

    @Test
    fun statusShowsOnlyTheDebugKeyEnd() {
        // No initialize is needed for the debug link or for the status read.
        refresh("um.$APP_KEY://debug?debugkey=abcdefghij")
        val data = status()
        assertEquals(true, data["sdkLinked"])
        assertEquals(true, data["realTimeDebugEnabled"])
        // Only the last six characters of the debug key are exposed: "abcdefghij" gives "efghij".
        assertEquals("efghij", data["realTimeDebugKeySuffix"])
    }

    @Test
    fun realTimeDebugFollowsTheUmScheme() {
        // The scheme must be "um." followed by the AppKey. Here sendaging=5 makes the setting
        // persistent; without sendaging it is not persistent, and sendaging=-1 turns debugging
        // off.
        refresh("um.$APP_KEY://debug?debugkey=key123456&sendaging=5")
        assertEquals(mapOf("applied" to true, "enabled" to true, "persistent" to true, "debugKeySuffix" to "123456"), ok.last.data)
        refresh("um.$APP_KEY://debug?debugkey=key123456")
        assertEquals(false, ok.last.data["persistent"])
        refresh("um.$APP_KEY://debug?debugkey=key123456&sendaging=-1")
        assertEquals(mapOf("applied" to true, "enabled" to false, "persistent" to false), ok.last.data)
        assertEquals(false, status()["realTimeDebugEnabled"])
        // A link with another scheme, or one without debugkey, still goes to success but with
        // applied false; the last check confirms that no link case went to fail.
        refresh("https://example.com/?debugkey=key123456")
        assertEquals(false, ok.last.data["applied"])
        refresh("um.$APP_KEY://debug?sendaging=1")
        assertEquals(false, ok.last.data["applied"])
        assertEquals(0, failed.results.size)
    }

    @Test
    fun disableStopsCollection() {
        // Disabling before initialization still succeeds.
        disableUmengByJs(base())
        assertEquals("Umeng collection disabled", ok.last["message"])
        initialize()
        disableUmengByJs(base())
        assertEquals("Umeng collection disabled", ok.last["message"])
        signIn()
        page(true)
        // Once collection is disabled, sign-in and page calls fail as not initialized.
        assertEquals(listOf("Umeng is not initialized", "Umeng is not initialized"), failed.messages)
    }

    private companion object {
        const val APP_KEY = "5f660d349f661e2b5226f00e"
    }
}
