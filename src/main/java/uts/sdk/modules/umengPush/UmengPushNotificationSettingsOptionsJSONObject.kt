/*
 * Holds only nullable success and fail callbacks on a UTSJSONObject, each null until set.
 */
package uts.sdk.modules.umengPush

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class UmengPushNotificationSettingsOptionsJSONObject : UTSJSONObject() {

    open var success: UTSCallback? = null

    open var fail: UTSCallback? = null
}
