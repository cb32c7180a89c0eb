// Stand-in for the Umeng push SDK's callback types (not served at a version that has them).
package com.umeng.message.api

interface UPushRegisterCallback {
    fun onSuccess(deviceToken: String)
    fun onFailure(errorCode: String, errorMessage: String)
}
