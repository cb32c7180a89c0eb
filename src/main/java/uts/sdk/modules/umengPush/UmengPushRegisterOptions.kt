package uts.sdk.modules.umengPush

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

/**
 * Register options for Umeng Push.
 */
open class UmengPushRegisterOptions (
    /**
     * Umeng app key.
     */
    @JsonNotNull
    open var appKey: String,
    /**
     * Umeng message secret.
     */
    @JsonNotNull
    open var messageSecret: String,
    open var debug: Boolean? = null,
    open var success: ((UTSJSONObject) -> Unit)? = null,
    open var fail: ((UTSJSONObject) -> Unit)? = null,
) : UTSObject()
