/*
 * Carries a required userId plus optional success and fail callbacks that take a UTSJSONObject.
 */
package uts.sdk.modules.umengAnalyticsSdk

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class UmengAccountOptions(
  @JsonNotNull
  open var userId: String,
  open var success: ((res: UTSJSONObject) -> Unit)? = null,
  open var fail: ((err: UTSJSONObject) -> Unit)? = null
) : UTSObject()
