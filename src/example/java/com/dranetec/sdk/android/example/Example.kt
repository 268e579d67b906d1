/*
 * The example: the runtime started in an app under Robolectric, with this file doing the app's
 * part and the core's part. It registers a waiting call and a callback as the SDK's public layer
 * would, emits a few effects as the core would, and prints what each received.
 * Run with: mvn -B -q test -Pexample
 */
package com.dranetec.sdk.android.example

import android.Manifest
import android.os.BatteryManager
import android.os.Bundle
import android.os.Looper
import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.core.DraneTecCore
import com.dranetec.sdk.android.runtime.getGetIsTrackingContinuations
import com.dranetec.sdk.android.runtime.getSubscribeToIsTrackingCallbacks
import com.dranetec.sdk.android.runtime.startRuntime
import com.dranetec.sdk.android.types.CallbackExecutionThread
import com.dranetec.sdk.android.types.CallbackId
import com.dranetec.sdk.android.types.Effect
import com.dranetec.sdk.android.types.ExternalCallId
import com.dranetec.sdk.android.types.HTBoolean
import com.dranetec.sdk.android.types.HTString
import com.dranetec.sdk.android.types.InternalCallId
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        // The device and the app: a battery level, a manifest meta-data entry and a granted
        // permission; then the start.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80)
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply { putString("com.example.GREETING", "hello") }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        startRuntime(app)

        // The public layer: a callback for is-tracking values.
        (getSubscribeToIsTrackingCallbacks() as Result.Success).success[CallbackId(1)] = {
            println("The is-tracking callback received $it")
        }

        runBlocking {
            // The public layer: a call that waits for the core's answer under its id.
            val callId = ExternalCallId("is-tracking-call")
            val isTracking = async(start = CoroutineStart.UNDISPATCHED) {
                suspendCoroutine { (getGetIsTrackingContinuations() as Result.Success).success[callId] = it }
            }

            // The core: its answer, a value for the callback, and three questions for the shell.
            DraneTecCore.emit(Effect.GetIsTrackingCompleted(callId, HTBoolean(true)))
            DraneTecCore.emit(
                Effect.SubscribeToIsTrackingValue(InternalCallId(1), CallbackId(1), CallbackExecutionThread.Main, HTBoolean(false))
            )
            DraneTecCore.emit(Effect.GetManifestMetadataValueString(InternalCallId(2), HTString("com.example.GREETING")))
            DraneTecCore.emit(Effect.CheckSelfPermission(InternalCallId(3), HTString(Manifest.permission.ACCESS_FINE_LOCATION)))
            DraneTecCore.emit(Effect.GetBatteryStatus(InternalCallId(4)))

            println("The waiting is-tracking call received ${isTracking.await()}")
        }
        shadowOf(Looper.getMainLooper()).idle()

        println("The core received:")
        DraneTecCore.actions.forEach { println("  $it") }
    }
}
