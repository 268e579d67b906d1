/*
 * The platform subscriptions behind handleEffect's subscribe branches: the battery and screen
 * broadcasts, the step counter, the app's lifecycle, and the listener of location updates. While
 * subscribed, each change reaches the core as an Action.
 */
package com.dranetec.sdk.android.runtime

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.IntentFilter
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import android.os.Looper
import com.dranetec.sdk.android.DraneTec
import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.broadcastreceiver.SubscribedBroadcastReceiver
import com.dranetec.sdk.android.types.Action
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.AndroidSystemApi
import com.dranetec.sdk.android.types.Effect
import com.dranetec.sdk.android.types.HTBoolean
import com.dranetec.sdk.android.types.HTResult
import com.dranetec.sdk.android.types.toHtResult

/**
 * One shared receiver serves every battery subscription. Its block ignores the Intent and re-reads
 * the status through getBatteryStatus, so an unset Context reaches the core as a Failure inside
 * OnBatteryStatusChanged.
 */
private val batteryBroadcastReceiver = SubscribedBroadcastReceiver(IntentFilter(Intent.ACTION_BATTERY_CHANGED)) {
    handleAction(Action.OnBatteryStatusChanged(getBatteryStatus().toHtResult()))
}

private val screenStatusBroadcastReceiver = SubscribedBroadcastReceiver(
    IntentFilter(Intent.ACTION_SCREEN_ON).apply { addAction(Intent.ACTION_SCREEN_OFF) }
) {
    // Any action other than ACTION_SCREEN_ON, which with this filter means ACTION_SCREEN_OFF,
    // reports false.
    handleAction(Action.OnScreenStatusChanged(HTBoolean(it.action == Intent.ACTION_SCREEN_ON)))
}

/**
 * Each start and stop acts on the one receiver above, so all battery subscriptions share a
 * receiver, and so do all screen subscriptions.
 */
internal fun startBatteryBroadcastReceiver() = batteryBroadcastReceiver.start()
internal fun stopBatteryBroadcastReceiver() = batteryBroadcastReceiver.stop()
internal fun startScreenStatusBroadcastReceiver() = screenStatusBroadcastReceiver.start()
internal fun stopScreenStatusBroadcastReceiver() = screenStatusBroadcastReceiver.stop()

@Volatile
private var stepsListener: SensorEventListener? = null

/** Listens to the step counter; a device without one is Failure(NullResult(SensorManager)). */
internal fun Effect.SubscribeToSteps.subscribe(
    onEvent: (Result<SensorEvent, AndroidError>) -> Unit,
    onAccuracy: (Result<Int, AndroidError>) -> Unit,
    onCompleted: (Result<Boolean, AndroidError>) -> Unit
) {
    val registered = systemService<SensorManager>().flatMap { sensorManager ->
        sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)
            ?.let { sensor ->
                val listener = object : SensorEventListener {
                    // The raw SensorEvent goes out. stepsSensorMapper then keeps values[0], which
                    // for TYPE_STEP_COUNTER is the total number of steps since the device last
                    // rebooted.
                    override fun onSensorChanged(event: SensorEvent) = onEvent(Result.Success(event))
                    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) = onAccuracy(Result.Success(accuracy))
                }
                // Unregisters the listener of an earlier subscribe first, so a second subscribe
                // does not leave two listeners both sending events.
                stepsListener?.let(sensorManager::unregisterListener)
                stepsListener = listener
                // registerListener answers false when the sensor could not be registered. So
                // Success(false) is possible, and Success alone does not mean events will come.
                Result.Success(sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL))
            }
            ?: Result.Failure(AndroidError.NullResult(AndroidSystemApi.SensorManager))
    }
    // onCompleted runs once on every path, carrying either the registration answer or the failure.
    onCompleted(registered)
}

internal fun unsubscribeFromSteps(onDone: (Result<Unit, AndroidError>) -> Unit) {
    // Without a Context, the listener stays registered and stepsListener keeps it. Otherwise the
    // listener is unregistered and cleared, and Success also comes back when there was no
    // listener.
    onDone(systemService<SensorManager>().map { sensorManager ->
        stepsListener?.let(sensorManager::unregisterListener)
        stepsListener = null
    })
}

/**
 * Reports the app going to the foreground (its first started activity) and to the background
 * while subscribed. startRuntime has it count the started activities from then on.
 */
object AppLifecycleHandler {
    /**
     * Null while nobody is subscribed. The counting goes on regardless, so the first transition
     * after subscribe is judged on a true count.
     */
    @Volatile
    private var handleAction: ((Action) -> Result<Unit, AndroidError>)? = null

    /**
     * Each call registers another callback, so a second call would report every transition twice.
     */
    internal fun countStartedActivities(application: Application) {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            private var startedActivities = 0

            override fun onActivityStarted(activity: Activity) {
                // Post-increment tests the count before it rises, so 0→1 means foreground.
                // Example: A starts (0→1, true), B starts (1→2), A stops (2→1), B stops (1→0,
                // false). Android starts the next activity before stopping the one it replaces, so
                // switching screens reports nothing.
                if (startedActivities++ == 0) handleAction?.invoke(Action.OnAppLifecycleChanged(HTBoolean(true)))
            }

            override fun onActivityStopped(activity: Activity) {
                // Pre-decrement tests the count after it falls, so only the last stop reports
                // background.
                if (--startedActivities == 0) handleAction?.invoke(Action.OnAppLifecycleChanged(HTBoolean(false)))
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    fun subscribe(handleAction: (Action) -> Result<Unit, AndroidError>, onSubscribed: () -> Unit) {
        // Without a Context, the handler is not stored, onSubscribed never runs and the failure is
        // dropped.
        applicationContext().map {
            this.handleAction = handleAction
            // The current foreground state is not sent here; only the next transition is.
            onSubscribed()
        }
    }

    fun unsubscribe(onDone: (Result<Unit, AndroidError>) -> Unit) {
        // Without a Context, the handler stays set and onDone gets the Failure.
        onDone(applicationContext().map { handleAction = null })
    }
}

/**
 * Uses the main looper, so location callbacks run on the main thread.
 */
internal fun getDefaultLocationServicesLooper(): Looper = Looper.getMainLooper()

/** Where a location service sends its updates: locations to updateLocation, availability to updateAvailability. */
internal val requestLocationUpdatesCallback: LocationListener = object : LocationListener {
    // Only latitude and longitude are kept; accuracy, time and the rest of the Location are
    // dropped.
    override fun onLocationChanged(location: Location) =
        updateLocation(HTResult.Success(DraneTec.Location(location.latitude, location.longitude)))

    // The provider name is not looked at, so any provider turning on or off is reported the same
    // way, and always as Success.
    override fun onProviderEnabled(provider: String) = updateAvailability(HTResult.Success(HTBoolean(true)))

    override fun onProviderDisabled(provider: String) = updateAvailability(HTResult.Success(HTBoolean(false)))
}
