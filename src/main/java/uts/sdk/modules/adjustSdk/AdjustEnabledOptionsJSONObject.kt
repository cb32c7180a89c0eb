/*
 * JSON-object form of the enabled options; enabled starts false and both callbacks start null.
 */
package uts.sdk.modules.adjustSdk

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class AdjustEnabledOptionsJSONObject : UTSJSONObject() {
	open var enabled: Boolean = false;
	open var success: UTSCallback? = null;
	open var fail: UTSCallback? = null;
}
