/*
 * Success and fail callback slots on a UTSJSONObject, both null until set.
 */
package uts.sdk.modules.umengPush

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * Base options JSON type.
 */
open class UmengPushBaseOptionsJSONObject : UTSJSONObject() {

    open var success: UTSCallback? = null

    open var fail: UTSCallback? = null
}
