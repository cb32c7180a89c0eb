/*
 * JSON-object form of the deeplink options; url is lateinit and the callbacks are nullable
 * UTSCallback values.
 */
package uts.sdk.modules.adjustSdk

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class AdjustDeeplinkOptionsJSONObject : UTSJSONObject() {
	open lateinit var url: String;
	open var success: UTSCallback? = null;
	open var fail: UTSCallback? = null;
}
