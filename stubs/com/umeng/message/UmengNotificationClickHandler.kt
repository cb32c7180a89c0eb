// Stand-in for the Umeng push SDK's click handler (not served at a version that has it): the
// service calls one of these when a notification is tapped, by the message's action.
package com.umeng.message

import android.content.Context
import android.content.Intent
import com.umeng.message.entity.UMessage

open class UmengNotificationClickHandler {
    /** Starts the app's launcher activity. */
    open fun launchApp(context: Context, message: UMessage) {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    open fun openUrl(context: Context, message: UMessage) = launchApp(context, message)

    open fun openActivity(context: Context, message: UMessage) = launchApp(context, message)

    open fun dealWithCustomAction(context: Context, message: UMessage) {}
}
