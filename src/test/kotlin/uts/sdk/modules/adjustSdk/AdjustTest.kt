/*
 * Checks that every Adjust entry point, called through its ...ByJs form on Android, fails with
 * code -1001 and a message naming the entry and iOS. A table maps each name to a call that builds
 * that entry's options from a success callback and an optional fail callback, and one loop runs
 * every entry twice. The loop expects fail to be called exactly once per entry and success never
 * to be called. The second call passes no fail callback and must still return quietly.
 */
package uts.sdk.modules.adjustSdk

import io.dcloud.uts.UTSCallback
import org.junit.Assert.assertEquals
import org.junit.Test
import uts.sdk.modules.Received

class AdjustTest {
    private fun readId(success: UTSCallback, fail: UTSCallback?) =
        AdjustReadIdOptionsJSONObject().apply { this.success = success; this.fail = fail }

    /**
     * Each key must equal the name the entry puts into its own message, because the expected text
     * "<name> is only available on iOS" is built from the key.
     */
    private val entries: Map<String, (UTSCallback, UTSCallback?) -> Unit> = mapOf(
        "initAdjust" to { s, f -> initAdjustByJs(AdjustInitOptionsJSONObject().apply { appToken = "token"; success = s; fail = f }) },
        "trackAdjustEvent" to { s, f -> trackAdjustEventByJs(AdjustTrackEventOptionsJSONObject().apply { eventToken = "abc123"; revenue = 1.5; success = s; fail = f }) },
        "getAdjustAdid" to { s, f -> getAdjustAdidByJs(readId(s, f)) },
        "getGoogleAdId" to { s, f -> getGoogleAdIdByJs(readId(s, f)) },
        "requestTrackingAuthorization" to { s, f -> requestTrackingAuthorizationByJs(readId(s, f)) },
        "getIdfa" to { s, f -> getIdfaByJs(readId(s, f)) },
        "getAttribution" to { s, f -> getAttributionByJs(readId(s, f)) },
        "processDeeplink" to { s, f -> processDeeplinkByJs(AdjustDeeplinkOptionsJSONObject().apply { url = "app://open"; success = s; fail = f }) },
        "setAdjustEnabled" to { s, f -> setAdjustEnabledByJs(AdjustEnabledOptionsJSONObject().apply { enabled = true; success = s; fail = f }) },
        "isAdjustEnabled" to { s, f -> isAdjustEnabledByJs(readId(s, f)) },
        "getAdjustSdkStatus" to { s, f -> getAdjustSdkStatusByJs(readId(s, f)) },
    )

    @Test
    fun everyEntryFailsAsIosOnlyAndIsSilentWithoutFail() {
        // One success recorder is shared by all eleven entries, so the single count of 0 at the
        // end covers all twenty-two calls.
        val ok = Received()
        entries.forEach { (name, call) ->
            val failed = Received()
            call(ok.callback, failed.callback)
            // With fail left null, this call cannot reach failed, so the size check of 1 still
            // counts only the first call; it must also not throw or answer success.
            call(ok.callback, null)
            assertEquals(name, -1001, failed.last["code"])
            assertEquals("$name is only available on iOS", failed.last["message"])
            assertEquals(name, 1, failed.results.size)
        }
        assertEquals(0, ok.results.size)
    }
}
