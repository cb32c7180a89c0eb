// Stand-in for the uni-app runtime's Android side (the host program, which no registry serves):
// the app context, the activity in front, permission requests and the application hook type.
package io.dcloud.uts

import android.app.Activity
import android.app.ActivityThread
import android.app.Application
import android.content.pm.PackageManager

/** A module's hooks class: the runtime calls onCreate when the application is created. */
interface UTSAndroidHookProxy {
    fun onCreate(application: Application)
}

object UTSAndroid {
    private const val PERMISSION_REQUEST_CODE = 0x5554

    fun getAppContext(): Application? = ActivityThread.currentApplication()

    /** The app's live activity, read from Android's own record of the activities it runs. */
    fun getUniActivity(): Activity? {
        val thread = ActivityThread.currentActivityThread() ?: return null
        val records = ActivityThread::class.java.getDeclaredField("mActivities")
            .apply { isAccessible = true }.get(thread) as Map<*, *>
        return records.values.filterNotNull().mapNotNull { record ->
            record.javaClass.getDeclaredField("activity").apply { isAccessible = true }.get(record) as Activity?
        }.lastOrNull { !it.isFinishing && !it.isDestroyed }
    }

    /**
     * Asks Android for the permissions, then answers from what Android reports as granted: success
     * when all are, failure otherwise.
     */
    fun requestSystemPermission(
        context: Activity,
        requestPermission: UTSArray<String>,
        success: (allRight: Boolean, grantedList: UTSArray<String>) -> Unit,
        fail: (doNotAskAgain: Boolean, grantedList: UTSArray<String>) -> Unit,
        crossPlatform: Boolean = false
    ) {
        context.requestPermissions(requestPermission.toTypedArray(), PERMISSION_REQUEST_CODE)
        val granted = UTSArray(*requestPermission.filter { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }.toTypedArray())
        if (granted.size == requestPermission.size) success(true, granted)
        else fail(false, granted)
    }
}
