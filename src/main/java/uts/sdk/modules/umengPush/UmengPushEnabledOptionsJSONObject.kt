/*
 * Enable-request fields on a UTSJSONObject: enabled defaults to false, while clearToken and both
 * callbacks default to null.
 */
package uts.sdk.modules.umengPush

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * Enabled options type.
 */
open class UmengPushEnabledOptionsJSONObject : UTSJSONObject() {

    open var enabled: Boolean = false

    open var clearToken: Boolean? = null

    open var success: UTSCallback? = null

    open var fail: UTSCallback? = null
}
