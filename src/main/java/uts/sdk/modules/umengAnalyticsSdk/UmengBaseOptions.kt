/*
 * Carries only optional success and fail callbacks that take a UTSJSONObject result.
 */
package uts.sdk.modules.umengAnalyticsSdk

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class UmengBaseOptions(
  open var success: ((res: UTSJSONObject) -> Unit)? = null,
  open var fail: ((err: UTSJSONObject) -> Unit)? = null
) : UTSObject()
