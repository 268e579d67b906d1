/*
 * Robolectric checks that foreground service effects emitted to DraneTecCore reach the Android
 * service and come back as actions. An effect only starts an intent. runStartedService takes that
 * intent off the shadow application and runs it through a service controller, and only then does
 * the service post its notification and record the completion in DraneTecCore.actions. The actions
 * list is shared state, cleared before each test and between steps, so each assertion sees only
 * the actions of its own step. The second test calls service callbacks directly and expects one
 * event per call, in call order.
 */
package com.dranetec.sdk.android.api

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentCallbacks2
import android.content.pm.ServiceInfo
import com.dranetec.sdk.android.core.DraneTecCore
import com.dranetec.sdk.android.runtime.startRuntime
import com.dranetec.sdk.android.types.Action
import com.dranetec.sdk.android.types.Effect
import com.dranetec.sdk.android.types.ForegroundNotificationParams
import com.dranetec.sdk.android.types.ForegroundServiceAction
import com.dranetec.sdk.android.types.ForegroundServiceEffect
import com.dranetec.sdk.android.types.ForegroundServiceType
import com.dranetec.sdk.android.types.HTInt
import com.dranetec.sdk.android.types.HTOptional
import com.dranetec.sdk.android.types.HTResult
import com.dranetec.sdk.android.types.HTString
import com.dranetec.sdk.android.types.InternalCallId
import com.dranetec.sdk.android.types.ServiceCallbackEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class ForegroundServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val params = ForegroundNotificationParams(HTString("tracking"), HTString("On the way"), HTString("Driving"))

    @Before
    fun start() {
        // The runtime starts first and the actions are cleared afterwards, so nothing recorded
        // during startup reaches the assertions.
        startRuntime(app)
        DraneTecCore.actions.clear()
    }

    /** Runs the intent that the last effect asked Android to start through the (new or given) service. */
    private fun runStartedService(service: ServiceController<ForegroundService>? = null) =
        shadowOf(app).nextStartedService.let { intent ->
            (service?.withIntent(intent) ?: Robolectric.buildService(ForegroundService::class.java, intent).create())
                .startCommand(0, 0)
        }

    @Test
    fun startAndStopAreConfirmedByTheServiceWithItsNotification() {
        val startId = InternalCallId(11)
        DraneTecCore.emit(
            Effect.ForegroundService(
                ForegroundServiceEffect.StartService(startId, HTOptional.Some(params), ForegroundServiceType.Location)
            )
        )
        // Emitting alone records nothing; the confirmation comes from the service once its intent
        // runs.
        assertEquals(emptyList<Action>(), DraneTecCore.actions)
        val controller = runStartedService()
        val service = shadowOf(controller.get())
        val notification = service.lastForegroundNotification
        assertEquals("On the way", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Driving", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals("tracking", notification.channelId)
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION, controller.get().foregroundServiceType)
        // The confirmation carries the start id and a null pluginId.
        val started = ForegroundServiceAction.StartServiceCompleted(startId, HTResult.Success(Unit), null)
        assertEquals(listOf(Action.ForegroundService(started)), DraneTecCore.actions)

        DraneTecCore.actions.clear()
        val stopId = InternalCallId(12)
        DraneTecCore.emit(
            Effect.ForegroundService(ForegroundServiceEffect.StopService(stopId, HTOptional.None(), HTOptional.None(), null))
        )
        // Passing the same controller delivers the stop intent to the running service instance
        // instead of building a new one.
        runStartedService(controller)
        assertTrue(service.isForegroundStopped)
        assertTrue(service.isStoppedBySelf)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Stopping also removes the notification posted under ForegroundService.NOTIFICATION_ID.
        assertNull(notifications.getNotification(ForegroundService.NOTIFICATION_ID))
        val stopped = ForegroundServiceAction.StopServiceCompleted(stopId, null)
        assertEquals(listOf(Action.ForegroundService(stopped)), DraneTecCore.actions)
    }

    @Test
    fun serviceCallbacksReachTheCoreAsTheirEvents() {
        // Built without an intent, since the callbacks are invoked directly and need no start
        // command.
        val service = Robolectric.buildService(ForegroundService::class.java).create().get()
        service.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW)
        service.onTaskRemoved(null)
        // The trim level travels as an HTInt, while task removal carries no data; the expected
        // list fixes the order of the two calls.
        val trimmed = ServiceCallbackEvent.OnTrimMemory(HTInt(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW))
        assertEquals(
            listOf(Action.OnServiceCallbackEvent(trimmed), Action.OnServiceCallbackEvent(ServiceCallbackEvent.OnTaskRemoved)),
            DraneTecCore.actions
        )
    }
}
