/*
 * Android application hook whose onCreate hands the Application to NativeCode.restoreEventHandlers
 * when the app starts.
 */
package uts.sdk.modules.umengPush

import android.app.Application
import io.dcloud.uts.UTSAndroidHookProxy

/**
 * Application lifecycle proxy.
 *
 * 中文说明：在应用启动后恢复 Umeng 事件回调。
 */
open class UmengPushApplicationHook : UTSAndroidHookProxy {
    override fun onCreate(application: Application) {
        NativeCode.restoreEventHandlers(application)
    }
}
