// Stand-in for the Umeng push SDK's callback types (not served at a version that has them).
package com.umeng.message.api

interface UPushTagCallback<T> {
    fun onMessage(isSuccess: Boolean, result: T?)
}
