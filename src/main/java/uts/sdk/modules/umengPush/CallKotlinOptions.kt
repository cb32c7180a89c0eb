/*
 * Holds the pair of callbacks handed to NativeCode, both accepting a possibly null JSON result.
 */
package uts.sdk.modules.umengPush

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class CallKotlinOptions(
    open var success: (result: UTSJSONObject?) -> Unit,
    open var fail: (error: UTSJSONObject?) -> Unit,
) : UTSObject()
