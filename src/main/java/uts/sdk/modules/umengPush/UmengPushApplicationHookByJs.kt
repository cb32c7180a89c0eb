package uts.sdk.modules.umengPush

import android.app.Application

/**
 * JavaScript-friendly proxy for onCreate lifecycle.
 *
 * 中文说明：提供 onCreateByJs 方法。
 */
open class UmengPushApplicationHookByJs : UmengPushApplicationHook() {
    /**
     * Delegates to onCreate, so an override of onCreate changes this path too.
     */
    open fun onCreateByJs(application: Application) {
        onCreate(application)
    }
}
