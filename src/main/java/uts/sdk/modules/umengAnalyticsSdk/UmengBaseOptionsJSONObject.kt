/*
 * UTSJSONObject form that holds only optional UTSCallback success and fail handlers.
 */
package uts.sdk.modules.umengAnalyticsSdk

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class UmengBaseOptionsJSONObject : UTSJSONObject() {
  open var success: UTSCallback? = null
  open var fail: UTSCallback? = null
}
