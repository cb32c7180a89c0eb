package uts.sdk.modules.umengPush

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

/**
 * Options for querying notification settings.
 */
open class UmengPushNotificationSettingsOptions (
    open var success: ((UTSJSONObject) -> Unit)? = null,
    open var fail: ((UTSJSONObject) -> Unit)? = null,
) : UTSObject()
