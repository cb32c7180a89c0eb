package uts.sdk.modules.umengPush

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

/**
 * Tag options for the Umeng Push UTS plugin.
 */
open class UmengPushTagsOptions (
    /**
     * Tag list.
     */
    @JsonNotNull
    open var tags: UTSArray<String>,
    open var success: ((UTSJSONObject) -> Unit)? = null,
    open var fail: ((UTSJSONObject) -> Unit)? = null,
) : UTSObject()
