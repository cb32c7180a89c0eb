/*
 * Carries the id of a pending push event to acknowledge, plus optional callbacks that receive the
 * outcome; id must not be null.
 */
package uts.sdk.modules.umengPush

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class UmengPushAcknowledgeOptions(
    @JsonNotNull
    open var id: String,
    open var success: ((result: UTSJSONObject?) -> Unit)? = null,
    open var fail: ((error: UTSJSONObject?) -> Unit)? = null,
) : UTSObject()
