/*
 * Checks how the runtime hands core effects back to waiting code on the public side. Completion
 * effects resume a continuation stored under an external call id, and value effects run callbacks
 * stored under a callback id. The waitFor and register helpers put a recording continuation or
 * callback straight into the maps returned by the getter functions; the test then emits an effect
 * and reads what was recorded. Core types such as DraneTecLocation, HTMap and HTSet are compared
 * after conversion to the public DraneTec and Json types. Each test begins from a started runtime
 * with the action list cleared.
 */
package com.dranetec.sdk.android.runtime

import android.os.Looper
import com.dranetec.sdk.android.DraneTec
import com.dranetec.sdk.android.Json
import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.core.DraneTecCore
import com.dranetec.sdk.android.types.Action
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.AndroidSystemApi
import com.dranetec.sdk.android.types.CallbackExecutionThread
import com.dranetec.sdk.android.types.CallbackId
import com.dranetec.sdk.android.types.DraneTecError
import com.dranetec.sdk.android.types.DraneTecErrorLocation
import com.dranetec.sdk.android.types.DraneTecErrorPermission
import com.dranetec.sdk.android.types.DraneTecLocation
import com.dranetec.sdk.android.types.DraneTecLocationError
import com.dranetec.sdk.android.types.DraneTecOrder
import com.dranetec.sdk.android.types.Effect
import com.dranetec.sdk.android.types.ExternalCallId
import com.dranetec.sdk.android.types.HTBoolean
import com.dranetec.sdk.android.types.HTJson
import com.dranetec.sdk.android.types.HTList
import com.dranetec.sdk.android.types.HTMap
import com.dranetec.sdk.android.types.HTResult
import com.dranetec.sdk.android.types.HTSet
import com.dranetec.sdk.android.types.HTString
import com.dranetec.sdk.android.types.InternalCallId
import java.nio.ByteBuffer
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ContinuationsAndCallbacksTest {
    /**
     * Continuations are keyed by this external call id, while callbacks are keyed by the
     * CallbackId below.
     */
    private val id = ExternalCallId("call-1")
    private val callbackId = CallbackId(7)

    @Before
    fun start() {
        startRuntime(RuntimeEnvironment.getApplication())
        DraneTecCore.actions.clear()
    }

    /**
     * Stores a continuation under id that only records what it is resumed with, and returns a
     * reader that gives null until the matching completion effect has resumed it. The cast fails
     * the test if the map itself is a failure.
     */
    private fun <T> waitFor(map: AndroidExternalCallIdToContinuationMap<T>): () -> kotlin.Result<T>? {
        var received: kotlin.Result<T>? = null
        (map as Result.Success).success[id] = Continuation(EmptyCoroutineContext) { received = it }
        return { received }
    }

    /**
     * Stores a callback under callbackId that appends every value it gets, and returns that list
     * so the test can check values and their order.
     */
    private fun <T> register(callbacks: Result<MutableMap<CallbackId, (T) -> Unit>, AndroidError>): MutableList<T> {
        val received = mutableListOf<T>()
        (callbacks as Result.Success).success[callbackId] = { received.add(it) }
        return received
    }

    private fun idleMainLooper() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun completedEffectsResumeTheirWaitingCallOnce() {
        val isTracking = waitFor(getGetIsTrackingContinuations())
        DraneTecCore.emit(Effect.GetIsTrackingCompleted(id, HTBoolean(true)))
        assertEquals(true, isTracking()?.getOrThrow())
        // The continuation is taken out of the map when it is resumed, so a second completion for
        // the same id would find nothing waiting.
        assertFalse((getGetIsTrackingContinuations() as Result.Success).success.containsKey(id))

        val location = waitFor(getGetLocationContinuations())
        DraneTecCore.emit(Effect.GetLocationCompleted(id, HTResult.Success(DraneTecLocation(1.5, 2.5))))
        // The core's DraneTecLocation comes out as a public DraneTec.Location wrapped in
        // Result.Success.
        assertEquals(Result.Success(DraneTec.Location(1.5, 2.5)), location()?.getOrThrow())

        val geotag = waitFor(getAddGeotagContinuations())
        DraneTecCore.emit(Effect.AddGeotagCompleted(id, HTResult.Failure(DraneTecLocationError.Starting)))
        assertEquals(Result.Failure(DraneTec.LocationError.Starting), geotag()?.getOrThrow())

        val metadata = waitFor(getGetMetadataContinuations())
        // Worked case: the core map {"a": [null, 2.0]} built from HTMap, HTJson.Array and HTList
        // must arrive as Json.Object with key "a" mapped to Json.Array(Null, Number(2.0)).
        val core = HTMap(mapOf(HTString("a") to HTJson.Array(HTList(listOf(HTJson.Null, HTJson.Number(2.0))))))
        DraneTecCore.emit(Effect.GetMetadataCompleted(id, core))
        assertEquals(Json.Object(mapOf("a" to Json.Array(listOf(Json.Null, Json.Number(2.0))))), metadata()?.getOrThrow())
    }

    /**
     * A completion for an id with no stored continuation must pass quietly. A direct call to
     * invokeExternalCallContinuation for that id then reports NullResult(Continuation) instead of
     * resuming anything.
     */
    @Test
    fun aCompletionForAnIdWithNothingWaitingResumesNothing() {
        DraneTecCore.emit(Effect.SetNameCompleted(ExternalCallId("nobody")))
        assertEquals(
            Result.Failure(AndroidError.NullResult(AndroidSystemApi.Continuation)),
            invokeExternalCallContinuation(::getSetNameContinuations, ExternalCallId("nobody"), Unit)
        )
    }

    /**
     * A Main value runs its callback on the main thread, and Background values run theirs off it.
     * The 200 background values keep their order, and every value is acknowledged with a completed
     * action that carries its own internal call id.
     */
    @Test
    fun valuesRunTheCallbackOnTheThreadAskedForInOrderThenAreAcknowledged() {
        val onMain = mutableListOf<Boolean>()
        (getSubscribeToIsTrackingCallbacks() as Result.Success).success[callbackId] = {
            onMain.add(Looper.myLooper() == Looper.getMainLooper())
        }
        DraneTecCore.emit(Effect.SubscribeToIsTrackingValue(InternalCallId(3), callbackId, CallbackExecutionThread.Main, HTBoolean(true)))
        idleMainLooper()
        assertEquals(listOf(true), onMain)
        assertEquals(listOf(Action.SubscribeToIsTrackingValueCompleted(InternalCallId(3), null)), DraneTecCore.actions)

        val onMainThread = mutableListOf<Boolean>()
        val located = mutableListOf<Result<DraneTec.Location, DraneTec.LocationError>>()
        (getSubscribeToLocationCallbacks() as Result.Success).success[callbackId] = {
            onMainThread.add(Looper.myLooper() == Looper.getMainLooper())
            located.add(it)
        }
        DraneTecCore.actions.clear()
        // Two hundred values, each with its index as latitude, so the lists below check both that
        // every value arrives and that callbacks and acknowledgements follow the order of
        // emission.
        val run = 0L until 200L
        run.forEach {
            val value = HTResult.Success(DraneTecLocation(it.toDouble(), 0.0))
            DraneTecCore.emit(Effect.SubscribeToLocationValue(InternalCallId(it), callbackId, CallbackExecutionThread.Background, value))
        }
        // Polls up to 250 times at 20 ms each, about 5 seconds, for the background
        // acknowledgements; once all 200 have arrived, the remaining rounds skip the sleep.
        repeat(250) { if (DraneTecCore.actions.size < run.count()) Thread.sleep(20) }
        assertEquals(run.map { Action.SubscribeToLocationValueCompleted(InternalCallId(it), null) }, DraneTecCore.actions)
        assertEquals(run.map { Result.Success(DraneTec.Location(it.toDouble(), 0.0)) }, located)
        // No background callback may have run on the main thread.
        assertFalse(true in onMainThread)
    }

    /**
     * After RemoveLocateCallback, the same value no longer reaches the callback, but the removal
     * itself is still acknowledged.
     */
    @Test
    fun aRemovedCallbackGetsNoLaterValue() {
        val located = register(getLocateCallbacks())
        val value = Effect.LocateValue(InternalCallId(5), callbackId, CallbackExecutionThread.Main, HTResult.Success(DraneTecLocation(3.0, 4.0)))
        DraneTecCore.emit(value)
        idleMainLooper()
        assertEquals(listOf(Result.Success(DraneTec.Location(3.0, 4.0))), located)

        DraneTecCore.emit(Effect.RemoveLocateCallback(InternalCallId(6), callbackId))
        DraneTecCore.emit(value)
        idleMainLooper()
        assertEquals(1, located.size)
        // The first action acknowledges the first value and the second acknowledges the removal;
        // the repeated value adds neither a callback run nor an action, which leaves the size at
        // two.
        assertEquals(Action.RemoveLocateCallbackCompleted(InternalCallId(6), null), DraneTecCore.actions[1])
        assertEquals(2, DraneTecCore.actions.size)

        // A locate-callback map passed to handleEffect is the one that the removal empties.
        val substitute: Callbacks<Result<DraneTec.Location, Set<DraneTec.Error>>> = Result.Success(mutableMapOf())
        register(substitute)
        // handleEffect gets the locate-callback map through a lambda parameter, so the removal
        // here works on the test's own map rather than the runtime's.
        handleEffect(Effect.RemoveLocateCallback(InternalCallId(7), callbackId), locateCallbacks = { substitute })
        assertEquals(emptyMap<CallbackId, Any>(), (substitute as Result.Success).success)
    }

    @Test
    fun coreErrorsBecomePublicErrorsAsASet() {
        val errors = register(getSubscribeToErrorsCallbacks())
        val bothPermissions = HTSet(setOf<DraneTecError>(
            DraneTecError.Permissions(DraneTecErrorPermission.LocationDenied),
            DraneTecError.Permissions(DraneTecErrorPermission.BackgroundLocationDenied),
        ))
        DraneTecCore.emit(Effect.SubscribeToErrorsValue(InternalCallId(1), callbackId, CallbackExecutionThread.Main, bothPermissions))

        val located = register(getLocateCallbacks())
        val failures = HTSet(setOf(DraneTecError.BlockedFromRunning, DraneTecError.Location(DraneTecErrorLocation.Mocked)))
        DraneTecCore.emit(Effect.LocateValue(InternalCallId(2), callbackId, CallbackExecutionThread.Main, HTResult.Failure(failures)))
        idleMainLooper()

        assertEquals(listOf(setOf(DraneTec.Error.LocationPermissionsDenied)), errors)
        assertEquals(
            listOf(Result.Failure(setOf(DraneTec.Error.BlockedFromRunning, DraneTec.Error.LocationMocked))),
            located
        )
    }

    @Test
    fun ordersAreKeyedAndSortedByHandle() {
        // Builds a buffer of the two given bytes, then the handle's length as one byte, then the
        // handle's UTF-8 bytes. The length is a character count, which equals the byte count only
        // for ASCII handles like these.
        fun parsedOrder(insideTag: Byte, payload: Byte, handle: String): DraneTecOrder {
            val bytes = byteArrayOf(insideTag, payload, handle.length.toByte()) + handle.encodeToByteArray()
            return DraneTecOrder.Parser.parse(ByteBuffer.wrap(bytes))
        }
        val orders = waitFor(getGetOrdersContinuations())
        // Orders arrive with handle "b" first, so the key order checked below must come from
        // sorting rather than from arrival.
        DraneTecCore.emit(Effect.GetOrdersCompleted(id, HTList(listOf(parsedOrder(0, 1, "b"), parsedOrder(1, 2, "a")))))

        val map = orders()!!.getOrThrow().orders
        assertEquals(listOf("a", "b"), map.keys.toList())
        assertEquals(DraneTec.Order("a", Result.Failure(DraneTec.LocationError.Timeout)), map["a"])
        assertEquals(DraneTec.Order("b", Result.Success(true)), map["b"])
    }

    @Test
    fun everyOtherNameGivesTheSameMapOrValue() {
        assertSame(getLocateCallbacks(), DefaultLocateCallbacksRef())
        assertSame(getGetNameContinuations(), DefaultGetNameContinuationsRef())
        assertSame(getGetWorkerHandleContinuations(), DefaultGetWorkerHandleContinuationsRef())
        assertSame(getSetMetadataContinuations(), DefaultSetMetadataContinuationsProvider())
        assertSame(getSubscribeToOrdersCallbacks(), DefaultSubscribeToOrdersCallbacksProvider())
        val location = DraneTecLocation(5.0, 6.0)
        assertEquals(DraneTecLocationConverter(location), DraneTecLocationToLocationConverter(location))
        assertEquals(
            DraneTecLocationErrorConverter(DraneTecLocationError.NotRunning),
            DraneTecLocationErrorToLocationErrorConverter(DraneTecLocationError.NotRunning)
        )
        assertNotEquals(getSetNameContinuations(), getSetIsTrackingContinuations().also {
            (it as Result.Success).success[id] = Continuation(EmptyCoroutineContext) {}
        })
    }
}
