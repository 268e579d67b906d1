/*
 * What joins handleEffect to the SDK core and to Android: the start, the action sink, the
 * registries of plugins and services, and the helpers that resume waiting calls and run callbacks.
 */
package com.dranetec.sdk.android.runtime

import android.app.Application
import android.content.Context
import android.hardware.SensorEvent
import android.location.Location
import com.dranetec.sdk.android.DraneTec
import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.activity.ActivityService
import com.dranetec.sdk.android.core.DraneTecCore
import com.dranetec.sdk.android.location.AndroidLocationService
import com.dranetec.sdk.android.logging.Logger
import com.dranetec.sdk.android.push.PushService
import com.dranetec.sdk.android.toDraneTec_LocationError
import com.dranetec.sdk.android.types.Action
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.AndroidSystemApi
import com.dranetec.sdk.android.types.CallbackExecutionThread
import com.dranetec.sdk.android.types.CallbackId
import com.dranetec.sdk.android.types.DraneTecOrder
import com.dranetec.sdk.android.types.ExternalCallId
import com.dranetec.sdk.android.types.HTBoolean
import com.dranetec.sdk.android.types.HTInt
import com.dranetec.sdk.android.types.HTList
import com.dranetec.sdk.android.types.HTString
import com.dranetec.sdk.android.types.HTUnit
import com.dranetec.sdk.android.types.PluginId
import com.dranetec.sdk.android.types.toResult
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** The application Context that every platform lookup uses, kept by startRuntime. */
@Volatile
internal var applicationContext: Context? = null

internal fun applicationContext(): Result<Context, AndroidError> = ensureIsInitialized(applicationContext)

/**
 * Starts the runtime: keeps the application Context for the platform calls, lets the core hand
 * its effects to handleEffect, registers this device's location service under
 * LOCATION_SERVICE_PLUGIN_ID and the push service under PUSH_SERVICE_PLUGIN_ID, sets the
 * activity service, and has AppLifecycleHandler count the app's started activities.
 */
fun startRuntime(context: Context) {
    applicationContext = context.applicationContext
    AndroidAvailableLocationServices[LOCATION_SERVICE_PLUGIN_ID] = AndroidLocationService(context.applicationContext)
    AndroidAvailablePushServices[PUSH_SERVICE_PLUGIN_ID] = PushService()
    AndroidServices.activityService = ActivityService()
    AppLifecycleHandler.countStartedActivities(context.applicationContext as Application)
    DraneTecCore.connect { handleEffect(it) }
}

/** The plugin id under which startRuntime registers the LocationManager location service. */
val LOCATION_SERVICE_PLUGIN_ID = PluginId("android-location-manager")

/** The plugin id under which startRuntime registers the push service. */
val PUSH_SERVICE_PLUGIN_ID = PluginId("android-push")

/** Hands an Action to the SDK core. */
internal fun handleAction(action: Action): Result<Unit, AndroidError> = DraneTecCore.handleAction(action)

internal object HandleActionKt {
    fun getDefaultHandleAction(action: Action) = handleAction(action)
}

val defaultLogger: Logger = object : Logger {}

/** A fresh id at each read. */
val RandomExternalCallId: ExternalCallId
    get() = ExternalCallId(UUID.randomUUID().toString())

object AppCoroutineScope {
    val value: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
}

val MainThreadCoroutineDispatcher: CoroutineDispatcher
    get() = Dispatchers.Main

/** The dispatcher that runs a user callback on the thread that the core asked for. */
class AndroidCallbackExecutionCoroutineDispatchers(
    private val main: CoroutineDispatcher,
    private val background: CoroutineDispatcher,
) {
    fun forThread(thread: CallbackExecutionThread): CoroutineDispatcher = when (thread) {
        CallbackExecutionThread.Main -> main
        CallbackExecutionThread.Background -> background
    }

    companion object {
        /** Background runs one callback at a time, in the order they came. */
        val instance = AndroidCallbackExecutionCoroutineDispatchers(Dispatchers.Main, Dispatchers.Default.limitedParallelism(1))
    }
}

object AndroidServices {
    @Volatile
    var activityService: ActivityService? = null
}

object AndroidAvailableLocationServices : MutableMap<PluginId, AndroidLocationService> by ConcurrentHashMap()

object AndroidAvailablePushServices : MutableMap<PluginId, PushService> by ConcurrentHashMap()

/**
 * Takes the continuation registered under externalCallId out of its map and resumes it with
 * value. An id with nothing registered is Failure(NullResult(Continuation)).
 */
internal fun <T> invokeExternalCallContinuation(
    continuations: () -> Result<MutableMap<ExternalCallId, Continuation<T>>, AndroidError>,
    externalCallId: ExternalCallId,
    value: T,
): Result<Unit, AndroidError> = continuations()
    .flatMap { map ->
        map.remove(externalCallId)
            ?.let { Result.Success(it) }
            ?: Result.Failure(AndroidError.NullResult(AndroidSystemApi.Continuation))
    }
    .map { it.resume(value) }

/**
 * Runs the callback registered under callbackId with value, on the dispatcher for
 * callbackExecutionThread, then onDelivered. An id with nothing registered runs neither.
 */
internal fun <T> invokeCallback(
    callbackId: CallbackId,
    value: T,
    callbackExecutionThread: CallbackExecutionThread,
    callbacks: () -> Result<Map<CallbackId, (T) -> Unit>, AndroidError>,
    dispatchers: () -> AndroidCallbackExecutionCoroutineDispatchers,
    onDelivered: () -> Unit,
): Result<Unit, AndroidError> = callbacks()
    .flatMap { map ->
        map[callbackId]
            ?.let { Result.Success(it) }
            ?: Result.Failure(AndroidError.NullResult(AndroidSystemApi.Callback))
    }
    .map { callback ->
        AppCoroutineScope.value.launch(dispatchers().forThread(callbackExecutionThread)) {
            callback(value)
            onDelivered()
        }
        Unit
    }

/** The orders keyed by their handle, sorted by it. */
internal fun createSortedMapForOrders(orders: HTList<DraneTecOrder>): DraneTec.OrdersMap =
    DraneTec.OrdersMap(
        orders.value.associateTo(sortedMapOf()) { order ->
            order.orderHandle.value to DraneTec.Order(
                order.orderHandle.value,
                order.isInsideGeofence.toResult()
                    .map { it.value }
                    .mapFailure { it.toDraneTec_LocationError() }
            )
        }
    )

// The mappers from the platform's values to the core's.
internal val handleEffectPushMapper: (PushService) -> PushService = { it }
internal val subscribeToActivityMapper: (String) -> HTString = ::HTString
internal val subscribeToActivityCompletedMapper: (Unit) -> HTUnit = { HTUnit }
internal val unsubscribeFromActivityMapper: (Unit) -> HTUnit = { HTUnit }
internal val stepsSensorMapper: (SensorEvent) -> HTInt = { HTInt(it.values[0].toInt()) }
internal val stepsAccuracyMapper: (Int) -> HTInt = ::HTInt
internal val stepsCompletionMapper: (Boolean) -> HTBoolean = ::HTBoolean
internal val unsubscribeFromStepsMapper: (Unit) -> HTUnit = { HTUnit }
internal val requestLocationUpdatesMapper: (Unit) -> HTUnit = { HTUnit }
internal val removeLocationUpdatesMapper: (Unit) -> HTUnit = { HTUnit }
internal val getLocationAvailabilityMapper: (Boolean) -> HTBoolean = ::HTBoolean
internal val flushLocationsMapper: (Unit) -> HTUnit = { HTUnit }
internal val getCurrentLocationMapper: (Location?) -> DraneTec.Location? =
    { it?.let { location -> DraneTec.Location(location.latitude, location.longitude) } }
internal val getLastLocationMapper: (Location?) -> DraneTec.Location? = getCurrentLocationMapper
