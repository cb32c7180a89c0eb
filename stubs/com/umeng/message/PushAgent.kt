// Stand-in for the Umeng push SDK's agent, playing its push service too (the SDK is not served at a
// version that has these classes, and the service can't be had here): it issues and keeps a device
// token, keeps aliases and tags, and holds the handlers that the service hands messages and clicks
// to. Its answers arrive on the main looper, as the service's would.
package com.umeng.message

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.umeng.message.api.UPushAliasCallback
import com.umeng.message.api.UPushRegisterCallback
import com.umeng.message.api.UPushSettingCallback
import com.umeng.message.api.UPushTagCallback
import com.umeng.message.common.inter.ITagManager
import java.util.UUID

class PushAgent private constructor(private val context: Context) {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var deviceToken = ""
    private val aliases = HashMap<String, String>()
    private val tags = LinkedHashSet<String>()
    private var messageHandler: UmengMessageHandler? = null
    private var notificationClickHandler: UmengNotificationClickHandler? = null
    private var debugMode = false

    /** False once disabled: the service then sends this device nothing. */
    var isEnabled = true
        private set

    private val tagManager = object : ITagManager {
        override fun addTags(callback: UPushTagCallback<ITagManager.Result>, vararg tags: String) {
            this@PushAgent.tags.addAll(tags)
            mainHandler.post { callback.onMessage(true, ITagManager.Result()) }
        }

        override fun deleteTags(callback: UPushTagCallback<ITagManager.Result>, vararg tags: String) {
            this@PushAgent.tags.removeAll(tags.toSet())
            mainHandler.post { callback.onMessage(true, ITagManager.Result()) }
        }

        override fun getTags(callback: UPushTagCallback<List<String>>) {
            val held = tags.toList()
            mainHandler.post { callback.onMessage(true, held) }
        }
    }

    /** Issues this device's token on first registration and answers the same one afterwards. */
    fun register(callback: UPushRegisterCallback) {
        @Suppress("DEPRECATION")
        val connected = context.getSystemService(ConnectivityManager::class.java)?.activeNetworkInfo?.isConnected == true
        mainHandler.post {
            if (!connected) return@post callback.onFailure("-1", "Network unavailable")
            if (deviceToken.isEmpty()) deviceToken = UUID.randomUUID().toString().replace("-", "")
            isEnabled = true
            callback.onSuccess(deviceToken)
        }
    }

    fun getRegistrationId(): String = deviceToken

    fun getDeviceToken(): String = deviceToken

    fun enable(callback: UPushSettingCallback) {
        isEnabled = true
        mainHandler.post { callback.onSuccess() }
    }

    fun disable(callback: UPushSettingCallback?) {
        isEnabled = false
        mainHandler.post { callback?.onSuccess() }
    }

    fun setAlias(alias: String, type: String, callback: UPushAliasCallback) {
        aliases[type] = alias
        mainHandler.post { callback.onMessage(true, "Alias set") }
    }

    fun deleteAlias(alias: String, type: String, callback: UPushAliasCallback) {
        val deleted = aliases[type] == alias && aliases.remove(type) != null
        mainHandler.post { callback.onMessage(deleted, if (deleted) "Alias deleted" else "Alias not found") }
    }

    fun getTagManager(): ITagManager = tagManager

    fun setMessageHandler(handler: UmengMessageHandler) {
        messageHandler = handler
    }

    fun getMessageHandler(): UmengMessageHandler? = messageHandler

    fun setNotificationClickHandler(handler: UmengNotificationClickHandler) {
        notificationClickHandler = handler
    }

    fun getNotificationClickHandler(): UmengNotificationClickHandler? = notificationClickHandler

    /** Notifications show while the app is in front too, the only way this stand-in shows them. */
    fun setNotificationOnForeground(show: Boolean) {}

    fun setDebugMode(debug: Boolean) {
        debugMode = debug
    }

    fun onAppStart() {
        if (debugMode) Log.d(TAG, "app started; registered=${deviceToken.isNotEmpty()}")
    }

    companion object {
        private const val TAG = "PushAgent"
        private var instance: PushAgent? = null

        /** One agent per application. */
        @Synchronized
        fun getInstance(context: Context): PushAgent {
            val application = context.applicationContext
            return instance?.takeIf { it.context === application } ?: PushAgent(application).also { instance = it }
        }
    }
}
