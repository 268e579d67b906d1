/*
 * The SDK's foreground service. A start intent puts up the notification built from the core's
 * params with the given service type and confirms the start to the core; a stop intent takes the
 * service out of the foreground, stops it and confirms the stop. The service also reports
 * onTaskRemoved and onTrimMemory to the core.
 */
package com.dranetec.sdk.android.api

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.runtime.applicationContext
import com.dranetec.sdk.android.runtime.confirmServiceStart
import com.dranetec.sdk.android.runtime.confirmServiceStop
import com.dranetec.sdk.android.runtime.handleAction
import com.dranetec.sdk.android.toSdkResult
import com.dranetec.sdk.android.types.Action
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.AndroidShellStopForegroundServiceInternalCallId
import com.dranetec.sdk.android.types.ForegroundNotificationParams
import com.dranetec.sdk.android.types.ForegroundServiceType
import com.dranetec.sdk.android.types.HTBoolean
import com.dranetec.sdk.android.types.HTInt
import com.dranetec.sdk.android.types.HTOptional
import com.dranetec.sdk.android.types.InternalCallId
import com.dranetec.sdk.android.types.ServiceCallbackEvent

class ForegroundService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val internalCallId = InternalCallId(intent?.getLongExtra(EXTRA_CALL_ID, 0) ?: 0)
        if (intent?.action == ACTION_STOP) {
            val removeNotification = intent.getBooleanExtra(EXTRA_REMOVE_NOTIFICATION, true)
            if (!removeNotification && intent.hasExtra(EXTRA_CHANNEL_ID)) {
                getSystemService(NotificationManager::class.java)?.notify(NOTIFICATION_ID, notification(intent))
            }
            stopForeground(if (removeNotification) STOP_FOREGROUND_REMOVE else STOP_FOREGROUND_DETACH)
            stopSelf()
            confirmServiceStop(internalCallId)
        } else {
            val started = runCatching {
                startForeground(NOTIFICATION_ID, notification(intent), intent?.getIntExtra(EXTRA_TYPE, 0) ?: 0)
            }.toSdkResult()
            confirmServiceStart(internalCallId, started)
        }
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        handleAction(Action.OnServiceCallbackEvent(ServiceCallbackEvent.OnTaskRemoved))
    }

    override fun onTrimMemory(level: Int) {
        handleAction(Action.OnServiceCallbackEvent(ServiceCallbackEvent.OnTrimMemory(HTInt(level))))
    }

    /** The notification of the params in intent; without params, the app's label on the default channel. */
    private fun notification(intent: Intent?): Notification =
        Notification.Builder(this, intent?.getStringExtra(EXTRA_CHANNEL_ID) ?: NotificationChannel.DEFAULT_CHANNEL_ID)
            .setSmallIcon(applicationInfo.icon)
            .setContentTitle(intent?.getStringExtra(EXTRA_TITLE) ?: applicationInfo.loadLabel(packageManager))
            .setContentText(intent?.getStringExtra(EXTRA_TEXT))
            .build()

    companion object {
        const val NOTIFICATION_ID = 1
        const val ACTION_START = "com.dranetec.sdk.android.action.START_FOREGROUND_SERVICE"
        const val ACTION_STOP = "com.dranetec.sdk.android.action.STOP_FOREGROUND_SERVICE"
        const val EXTRA_CALL_ID = "internalCallId"
        const val EXTRA_CHANNEL_ID = "channelId"
        const val EXTRA_TITLE = "title"
        const val EXTRA_TEXT = "text"
        const val EXTRA_TYPE = "foregroundServiceType"
        const val EXTRA_REMOVE_NOTIFICATION = "removeNotification"

        fun intent(
            context: Context,
            action: String,
            internalCallId: InternalCallId,
            params: HTOptional<ForegroundNotificationParams>
        ): Intent = Intent(context, ForegroundService::class.java)
            .setAction(action)
            .putExtra(EXTRA_CALL_ID, internalCallId.value)
            .apply {
                if (params is HTOptional.Some) {
                    putExtra(EXTRA_CHANNEL_ID, params.value.channelId.value)
                    putExtra(EXTRA_TITLE, params.value.title.value)
                    putExtra(EXTRA_TEXT, params.value.text.value)
                }
            }
    }
}

/**
 * Stops the foreground service. removeNotification (true when absent) removes its notification;
 * otherwise the notification stays, showing the params when they are given. The service type has
 * no part in stopping.
 */
fun stopForegroundService(
    internalCallId: AndroidShellStopForegroundServiceInternalCallId,
    foregroundNotificationParams: HTOptional<ForegroundNotificationParams>,
    foregroundServiceType: HTOptional<ForegroundServiceType>,
    removeNotification: HTBoolean?
): Result<Unit, AndroidError> = applicationContext().flatMap { context ->
    runCatching {
        context.startService(
            ForegroundService.intent(context, ForegroundService.ACTION_STOP, internalCallId, foregroundNotificationParams)
                .putExtra(ForegroundService.EXTRA_REMOVE_NOTIFICATION, removeNotification?.value ?: true)
        )
        Unit
    }.toSdkResult()
}
