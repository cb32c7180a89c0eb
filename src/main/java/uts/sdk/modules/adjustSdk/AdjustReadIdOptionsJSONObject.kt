/*
 * JSON-object form of the id read options, holding two nullable UTSCallback fields.
 */
package uts.sdk.modules.adjustSdk

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class AdjustReadIdOptionsJSONObject : UTSJSONObject() {
	open var success: UTSCallback? = null;
	open var fail: UTSCallback? = null;
}
