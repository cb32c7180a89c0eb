// Stand-in for the Umeng push SDK's message handler (not served at a version that has it): the
// service hands each message that arrives to the handler that the app installs.
package com.umeng.message

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.app.Notification
import com.umeng.message.entity.UMessage

open class UmengMessageHandler {
    /** Shows a notification message in the notification shade. */
    open fun dealWithNotificationMessage(context: Context, message: UMessage) {
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT))
        val notification = Notification.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle(message.title)
            .setContentText(message.text)
            .build()
        manager.notify(message.getRaw().optString("msg_id").hashCode(), notification)
    }

    /** Custom messages are the app's own to read: nothing is shown. */
    open fun dealWithCustomMessage(context: Context, message: UMessage) {}

    private companion object {
        const val CHANNEL_ID = "umeng_push"
    }
}
