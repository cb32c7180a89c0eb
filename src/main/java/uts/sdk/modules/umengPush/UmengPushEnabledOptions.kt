package uts.sdk.modules.umengPush

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

/**
 * Options for setting push enabled.
 */
open class UmengPushEnabledOptions (
    @JsonNotNull
    open var enabled: Boolean = false,
    open var clearToken: Boolean? = null,
    open var success: ((UTSJSONObject) -> Unit)? = null,
    open var fail: ((UTSJSONObject) -> Unit)? = null,
) : UTSObject()
