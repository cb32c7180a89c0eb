/*
 * Register fields on a UTSJSONObject; lateinit appKey and messageSecret throw if read unset, while
 * the others default to null.
 */
package uts.sdk.modules.umengPush

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * Register options type.
 */
open class UmengPushRegisterOptionsJSONObject : UTSJSONObject() {

    open lateinit var appKey: String

    open lateinit var messageSecret: String

    open var debug: Boolean? = null

    open var success: UTSCallback? = null

    open var fail: UTSCallback? = null
}
