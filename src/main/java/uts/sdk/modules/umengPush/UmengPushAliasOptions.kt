/*
 * Carries an alias and its type, both required and non-null, for setting or deleting an alias,
 * plus optional success and fail callbacks.
 */
package uts.sdk.modules.umengPush

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class UmengPushAliasOptions(
    @JsonNotNull
    open var alias: String,
    @JsonNotNull
    open var aliasType: String,
    open var success: ((result: UTSJSONObject?) -> Unit)? = null,
    open var fail: ((error: UTSJSONObject?) -> Unit)? = null,
) : UTSObject()
