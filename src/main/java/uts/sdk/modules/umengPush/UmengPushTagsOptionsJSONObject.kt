/*
 * Tag fields on a UTSJSONObject; lateinit tags throws if read unassigned, and both callbacks start
 * as null.
 */
package uts.sdk.modules.umengPush

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class UmengPushTagsOptionsJSONObject : UTSJSONObject() {

    open lateinit var tags: UTSArray<String>

    open var success: UTSCallback? = null

    open var fail: UTSCallback? = null
}
