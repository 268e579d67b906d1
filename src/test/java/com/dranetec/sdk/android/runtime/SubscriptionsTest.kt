/*
 * Checks the subscription effects. After a subscribe effect, broadcasts, step-counter events, app
 * lifecycle changes or activity reports reach the core as actions nobody asked for, and after the
 * matching unsubscribe they send nothing. The sent helper clears the list, runs a block, idles the
 * main looper and returns a copy, so each check sees exactly what that block caused, including
 * work run on the main looper. Each subscribe and unsubscribe effect is itself answered with a
 * completed action that carries its call id.
 */
package com.dranetec.sdk.android.runtime

import android.app.Activity
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.LocationManager
import android.os.BatteryManager
import android.os.Looper
import com.dranetec.sdk.android.core.DraneTecCore
import com.dranetec.sdk.android.types.Action
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.AndroidSystemApi
import com.dranetec.sdk.android.types.Effect
import com.dranetec.sdk.android.types.HTBoolean
import com.dranetec.sdk.android.types.HTInt
import com.dranetec.sdk.android.types.HTResult
import com.dranetec.sdk.android.types.HTString
import com.dranetec.sdk.android.types.HTUnit
import com.dranetec.sdk.android.types.InternalCallId
import com.dranetec.sdk.android.types.LocationProviderClientAction.AvailabilityChange
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class SubscriptionsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val none = emptyList<Action>()

    @Before
    fun start() {
        startRuntime(app)
        DraneTecCore.actions.clear()
    }

    private fun id(n: Long) = InternalCallId(n)

    /** The actions that reach the core from block, main looper work included. */
    private fun sent(block: () -> Unit): List<Action> {
        DraneTecCore.actions.clear()
        block()
        shadowOf(Looper.getMainLooper()).idle()
        // Returns a copy, so later clears of the shared list cannot change a result the test still
        // holds.
        return DraneTecCore.actions.toList()
    }

    private fun emit(vararg effects: Effect) = sent { effects.forEach(DraneTecCore::emit) }

    private fun broadcast(vararg actions: String) = sent { actions.forEach { app.sendBroadcast(Intent(it)) } }

    private fun startAndStopAnActivity() = sent { Robolectric.buildActivity(Activity::class.java).setup().stop() }

    @Test
    fun broadcastsReachTheCoreOnlyWhileSubscribed() {
        // A capacity of 42 and a disabled GPS provider are the values that the broadcasts below
        // must report.
        shadowOf(app.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 42)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        assertEquals(listOf(
            Action.SubscribeToBatteryIntentsCompleted(id(1), null),
            Action.SubscribeToScreenStatusIntentsCompleted(id(2), null),
            Action.SubscribeToGPSProviderAvailabilityCompleted(id(3), null),
        ), emit(
            Effect.SubscribeToBatteryIntents(id(1)),
            Effect.SubscribeToScreenStatusIntents(id(2)),
            Effect.SubscribeToGPSProviderAvailability(id(3)),
        ))

        val all = arrayOf(Intent.ACTION_BATTERY_CHANGED, Intent.ACTION_SCREEN_OFF, LocationManager.PROVIDERS_CHANGED_ACTION)
        // Screen-on comes first and the GPS change comes last; that last one arrives as an
        // AvailabilityChange inside a location-provider action, so it is checked apart from the
        // first three.
        val received = broadcast(Intent.ACTION_SCREEN_ON, *all)
        // Charging is expected to be false because this test never sets the battery manager to
        // charging.
        assertEquals(listOf(
            Action.OnScreenStatusChanged(HTBoolean(true)),
            Action.OnBatteryStatusChanged(HTResult.Success(HTBatteryStatus(HTInt(42), HTBoolean(false)))),
            Action.OnScreenStatusChanged(HTBoolean(false)),
        ), received.dropLast(1))
        val gps = (received.last() as Action.LocationProviderClient).locationProviderClientAction as AvailabilityChange
        assertEquals(HTResult.Success(HTBoolean(false)), gps.result)

        assertEquals(listOf(
            Action.UnsubscribeFromBatteryIntentsCompleted(id(4), null),
            Action.UnsubscribeFromScreenStatusIntentsCompleted(id(5), null),
            Action.UnsubscribeFromGPSProviderAvailabilityCompleted(id(6), null),
        ), emit(
            Effect.UnsubscribeFromBatteryIntents(id(4)),
            Effect.UnsubscribeFromScreenStatusIntents(id(5)),
            Effect.UnsubscribeFromGPSProviderAvailability(id(6)),
        ))
        // After all three unsubscribes, the same broadcasts send nothing.
        assertEquals(none, broadcast(*all))
    }

    @Test
    fun stepCounterEventsReachTheCoreUntilUnsubscribed() {
        // Before any step-counter sensor exists, the subscribe effect is still answered, with a
        // NullResult(SensorManager) failure.
        val noSensor = HTResult.Failure(AndroidError.NullResult(AndroidSystemApi.SensorManager))
        assertEquals(listOf(Action.SubscribeToStepsCompleted(id(1), noSensor, null)), emit(Effect.SubscribeToSteps(id(1))))

        val sensorManager = shadowOf(app.getSystemService(SensorManager::class.java))
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER).also(sensorManager::addSensor)
        fun count(steps: Float) = sensorManager.sendSensorEventToListeners(
            SensorEventBuilder.newBuilder(sensor, floatArrayOf(steps)).build()
        )
        assertEquals(listOf(
            Action.SubscribeToStepsCompleted(id(2), HTResult.Success(HTBoolean(true)), null),
            Action.SubscribeToStepsCompleted(id(3), HTResult.Success(HTBoolean(true)), null),
            Action.OnStepsEvent(HTResult.Success(HTInt(1234))),
            Action.OnStepsAccuracyChanged(HTResult.Success(HTInt(SensorManager.SENSOR_STATUS_ACCURACY_HIGH))),
        ), sent {
            DraneTecCore.emit(Effect.SubscribeToSteps(id(2)))
            DraneTecCore.emit(Effect.SubscribeToSteps(id(3))) // replaces the first listener
            count(1234f)
            // single() also checks that only one listener is left registered after the second
            // subscribe.
            sensorManager.listeners.single().onAccuracyChanged(sensor, SensorManager.SENSOR_STATUS_ACCURACY_HIGH)
        })

        assertEquals(listOf(Action.UnsubscribeFromStepsCompleted(id(4), HTResult.Success(HTUnit), null)), sent {
            DraneTecCore.emit(Effect.UnsubscribeFromSteps(id(4)))
            // This count comes after the unsubscribe, so it must add no step event.
            count(1300f)
        })
    }

    @Test
    fun appGoingToForegroundAndBackgroundReachesTheCoreUntilUnsubscribed() {
        // Subscribing twice is answered twice, yet the one start and stop below must produce only
        // a single pair of changes.
        val subscribedTwice = emit(Effect.SubscribeToLifecycleEvents(id(1)), Effect.SubscribeToLifecycleEvents(id(2)))
        assertEquals(
            listOf(Action.SubscribeToLifecycleEventsCompleted(id(1), null), Action.SubscribeToLifecycleEventsCompleted(id(2), null)),
            subscribedTwice
        )
        // The activity starting sends true and its stop sends false.
        assertEquals(
            listOf(Action.OnAppLifecycleChanged(HTBoolean(true)), Action.OnAppLifecycleChanged(HTBoolean(false))),
            startAndStopAnActivity()
        )

        assertEquals(
            listOf(Action.UnsubscribeFromLifecycleEventsCompleted(id(3), null)),
            emit(Effect.UnsubscribeFromLifecycleEvents(id(3)))
        )
        assertEquals(none, startAndStopAnActivity())

        // Set up after the start but before subscribing: its stop is the app going to the background.
        val open = Robolectric.buildActivity(Activity::class.java).setup()
        // The activity was already open when this subscription was made, so the one action that
        // follows comes from its stop alone.
        emit(Effect.SubscribeToLifecycleEvents(id(4)))
        assertEquals(listOf(Action.OnAppLifecycleChanged(HTBoolean(false))), sent { open.stop() })
    }

    @Test
    fun activityUpdatesGoThroughTheActivityServiceThatTheStartCreates() {
        // checkNotNull fails the test if startRuntime did not create the activity service.
        val service = checkNotNull(AndroidServices.activityService)
        assertEquals(listOf(
            Action.SubscribeToActivityCompleted(id(1), HTResult.Success(HTUnit), null),
            Action.OnActivityChanged(HTResult.Success(HTString("walking"))),
            Action.UnsubscribeFromActivityCompleted(id(2), HTResult.Success(HTUnit), null),
        ), sent {
            DraneTecCore.emit(Effect.SubscribeToActivity(id(1), 1_000))
            service.report("walking")
            DraneTecCore.emit(Effect.UnsubscribeFromActivity(id(2)))
            // Reported after the unsubscribe, so this report must not reach the core.
            service.report("running")
        })

        // With the service cleared, subscribe and unsubscribe effects for activity send no action
        // at all.
        AndroidServices.activityService = null
        assertEquals(none, emit(Effect.SubscribeToActivity(id(3), 1_000), Effect.UnsubscribeFromActivity(id(4))))
    }
}
