/*
 * JSON-object form of the account options: userId with UTSCallback success and fail.
 */
package uts.sdk.modules.umengAnalyticsSdk

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class UmengAccountOptionsJSONObject : UTSJSONObject() {
  open lateinit var userId: String
  open var success: UTSCallback? = null
  open var fail: UTSCallback? = null
}
