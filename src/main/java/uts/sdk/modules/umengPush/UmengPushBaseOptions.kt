package uts.sdk.modules.umengPush

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

/**
 * Basic callback options.
 */
open class UmengPushBaseOptions (
    open var success: ((UTSJSONObject) -> Unit)? = null,
    open var fail: ((UTSJSONObject) -> Unit)? = null,
) : UTSObject()
