/*
 * Script-side form of the acknowledge options: id is lateinit and the handlers are UTSCallback
 * objects.
 */
package uts.sdk.modules.umengPush

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class UmengPushAcknowledgeOptionsJSONObject : UTSJSONObject() {
	lateinit var id: String
	var success: UTSCallback? = null
	var fail: UTSCallback? = null
}
