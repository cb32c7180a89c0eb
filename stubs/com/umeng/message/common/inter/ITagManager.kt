// Stand-in for the Umeng push SDK's tag manager type (not served at a version that has it).
package com.umeng.message.common.inter

import com.umeng.message.api.UPushTagCallback

interface ITagManager {
    fun addTags(callback: UPushTagCallback<Result>, vararg tags: String)
    fun deleteTags(callback: UPushTagCallback<Result>, vararg tags: String)
    fun getTags(callback: UPushTagCallback<List<String>>)

    /** The service's answer to a tag change. */
    class Result
}
