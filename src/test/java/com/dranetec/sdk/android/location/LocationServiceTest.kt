/*
 * Drives the location-provider effects through the core against Robolectric's shadow location
 * manager and checks the actions that come back. Before each test the runtime is started with
 * fine-location permission granted and the GPS provider on, and the core's action list is cleared
 * so that it holds only the answers under test. The emit helper sends one effect, runs queued
 * main-looper work and expects exactly one action back. Tests that must see when an answer
 * arrives, or several answers at once, call DraneTecCore.emit directly and read the whole list.
 * Every request uses the same internal call id, so answers are told apart only by their action
 * type.
 */
package com.dranetec.sdk.android.location

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.os.Looper
import android.os.SystemClock
import com.dranetec.sdk.android.DraneTec
import com.dranetec.sdk.android.core.DraneTecCore
import com.dranetec.sdk.android.runtime.LOCATION_SERVICE_PLUGIN_ID
import com.dranetec.sdk.android.runtime.startRuntime
import com.dranetec.sdk.android.types.Action
import com.dranetec.sdk.android.types.AndroidCurrentLocationRequest
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.AndroidLastLocationRequest
import com.dranetec.sdk.android.types.AndroidLocationRequest
import com.dranetec.sdk.android.types.AndroidSystemApi
import com.dranetec.sdk.android.types.Effect
import com.dranetec.sdk.android.types.HTBoolean
import com.dranetec.sdk.android.types.HTResult
import com.dranetec.sdk.android.types.HTUnit
import com.dranetec.sdk.android.types.InternalCallId
import com.dranetec.sdk.android.types.LocationProviderClientAction as A
import com.dranetec.sdk.android.types.LocationProviderClientEffect as E
import com.dranetec.sdk.android.types.PluginId
import com.dranetec.sdk.android.types.PluginRequest
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLocationManager
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LocationServiceTest {
    /**
     * Every request in this class uses this one call id, and each expected answer carries it back.
     */
    private val id = InternalCallId(1)
    /**
     * Kept from start so that tests can push fixes, set the last known location and toggle
     * providers after the runtime is running.
     */
    private lateinit var shadowManager: ShadowLocationManager

    @Before
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The permission and the enabled GPS provider are set up before startRuntime, so the
        // runtime starts on a device that already allows fine location.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        shadowManager = shadowOf(app.getSystemService(LocationManager::class.java))
        shadowManager.setProviderEnabled(GPS_PROVIDER, true)
        startRuntime(app)
        // Drops whatever the start itself sent, so each test's lists hold only its own answers.
        DraneTecCore.actions.clear()
    }

    /**
     * single() throws unless exactly one action arrived, so this helper also checks that the
     * effect is answered once after the main looper has run.
     */
    private fun emit(effect: E): Action {
        DraneTecCore.actions.clear()
        DraneTecCore.emit(Effect.LocationProviderClient(effect))
        // Runs work that is waiting on the main looper, so answers delivered there are in the list
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        return DraneTecCore.actions.single()
    }

    /**
     * Defaults to the location service's plugin id; the unknown-plugin test passes another id to
     * reach the failure path.
     */
    private fun <T> req(params: T, plugin: PluginId = LOCATION_SERVICE_PLUGIN_ID) = PluginRequest(plugin, params)

    /**
     * Sets both the wall-clock time and the elapsed-realtime time to now, so each fix carries
     * current timestamps rather than zero; the second test depends on age when it advances the
     * clock by a minute.
     */
    private fun location(latitude: Double, longitude: Double) = Location(GPS_PROVIDER).apply {
        this.latitude = latitude
        this.longitude = longitude
        time = System.currentTimeMillis()
        elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }

    /**
     * Reduces every collected action to its result, in arrival order; any action other than a
     * location or availability change fails the test through error.
     */
    private fun changes() = DraneTecCore.actions.map {
        when (val change = (it as Action.LocationProviderClient).locationProviderClientAction) {
            is A.LocationChange -> change.result
            is A.AvailabilityChange -> change.result
            else -> error("unexpected $change")
        }
    }

    private fun completed(action: A) = Action.LocationProviderClient(action)

    /**
     * Follows one update request from start to removal. While updates are requested, fixes and
     * provider toggles reach the core as change actions, and a flush is answered only after the
     * looper runs. Once updates are removed, a flush is answered during emit and new fixes send
     * nothing.
     */
    @Test
    fun requestedUpdatesReachTheCoreUntilRemoved() {
        assertEquals(
            completed(A.RequestLocationUpdatesCompleted(id, HTResult.Success(HTUnit), null)),
            emit(E.RequestLocationUpdates(id, req(AndroidLocationRequest(0, 0f))))
        )
        // Clears the request's answer so that changes() sees only what the simulated fix and the
        // provider toggle produce.
        DraneTecCore.actions.clear()
        shadowManager.simulateLocation(location(1.5, 2.5))
        // Turning the provider off is expected to show up as an availability change of false,
        // after the location change.
        shadowManager.setProviderEnabled(GPS_PROVIDER, false)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(
            listOf(HTResult.Success(DraneTec.Location(1.5, 2.5)), HTResult.Success(HTBoolean(false))),
            changes()
        )
        // The availability query now answers false, the same as the toggle above.
        assertEquals(
            completed(A.GetLocationAvailabilityCompleted(id, HTResult.Success(HTBoolean(false)), null)),
            emit(E.GetLocationAvailability(id, req(HTUnit)))
        )
        val flushed = listOf(completed(A.FlushLocationsCompleted(id, HTResult.Success(HTUnit), null)))
        // Emits without idling the looper, so the returned list shows only what was answered
        // during emit itself.
        fun flush(): List<Action> {
            DraneTecCore.actions.clear()
            DraneTecCore.emit(Effect.LocationProviderClient(E.FlushLocations(id, req(HTUnit))))
            return DraneTecCore.actions.toList()
        }
        assertEquals(emptyList<Action>(), flush()) // not before the provider has flushed
        // Once the looper runs, the flush that was still pending while updates were requested is
        // answered.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(flushed, DraneTecCore.actions)
        assertEquals(
            completed(A.RemoveLocationUpdatesCompleted(id, HTResult.Success(HTUnit), null)),
            emit(E.RemoveLocationUpdates(id, req(HTUnit)))
        )
        assertEquals(flushed, flush()) // with no updates requested, at once
        DraneTecCore.actions.clear()
        // Updates were removed above, so this fix must not reach the core.
        shadowManager.simulateLocation(location(3.0, 4.0))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<Action>(), DraneTecCore.actions)
    }

    @Test
    fun lastAndCurrentLocationAreAnsweredWithTheProvidersValues() {
        // The provider's last known location is answered unchanged as a public DraneTec.Location.
        shadowManager.setLastKnownLocation(GPS_PROVIDER, location(5.0, 6.0))
        assertEquals(
            completed(A.GetLastLocationCompleted(id, HTResult.Success(DraneTec.Location(5.0, 6.0)), null)),
            emit(E.GetLastLocation(id, req(AndroidLastLocationRequest)))
        )
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1)) // the last location is now too old
        DraneTecCore.actions.clear()
        // The effect is emitted before the new fix is simulated and after the clock has moved on a
        // minute, so the expected answer comes from the fresh fix at 7.0, 8.0 and not from the
        // stored one at 5.0, 6.0.
        val current = E.GetCurrentLocation(id, req(AndroidCurrentLocationRequest(1000)))
        DraneTecCore.emit(Effect.LocationProviderClient(current))
        shadowManager.simulateLocation(location(7.0, 8.0))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(
            listOf(completed(A.GetCurrentLocationCompleted(id, HTResult.Success(DraneTec.Location(7.0, 8.0)), null))),
            DraneTecCore.actions
        )
    }

    /**
     * Each of the six location effects names a plugin id the runtime does not know. Each must be
     * answered with a Failure carrying NullResult(Plugin), inside its matching completed action.
     */
    @Test
    fun anUnknownPluginIsAnsweredWithAFailureAtOnce() {
        val unknown = PluginId("unknown")
        val failure = HTResult.Failure(AndroidError.NullResult(AndroidSystemApi.Plugin))
        listOf(
            E.RequestLocationUpdates(id, req(AndroidLocationRequest(0, 0f), unknown)) to
                A.RequestLocationUpdatesCompleted(id, failure, null),
            E.RemoveLocationUpdates(id, req(HTUnit, unknown)) to A.RemoveLocationUpdatesCompleted(id, failure, null),
            E.GetLocationAvailability(id, req(HTUnit, unknown)) to
                A.GetLocationAvailabilityCompleted(id, failure, null),
            E.FlushLocations(id, req(HTUnit, unknown)) to A.FlushLocationsCompleted(id, failure, null),
            E.GetCurrentLocation(id, req(AndroidCurrentLocationRequest(1000), unknown)) to
                A.GetCurrentLocationCompleted(id, failure, null),
            E.GetLastLocation(id, req(AndroidLastLocationRequest, unknown)) to
                A.GetLastLocationCompleted(id, failure, null),
        ).forEach { (effect, answer) ->
            DraneTecCore.actions.clear()
            DraneTecCore.emit(Effect.LocationProviderClient(effect))
            // Checked without idling any looper, so every failure has to be sent during emit
            // itself.
            assertEquals(listOf(completed(answer)), DraneTecCore.actions)
        }
    }
}
