/*
 * Alias request fields on a UTSJSONObject; reading lateinit alias or aliasType before assignment
 * throws.
 */
package uts.sdk.modules.umengPush

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * Alias options type.
 */
open class UmengPushAliasOptionsJSONObject : UTSJSONObject() {

    open lateinit var alias: String

    open lateinit var aliasType: String

    open var success: UTSCallback? = null

    open var fail: UTSCallback? = null
}
