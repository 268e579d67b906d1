/*
 * A broadcast subscription of the runtime: start registers a receiver for its filter on the
 * application Context, stop unregisters it. Each broadcast received goes to onIntent.
 */
package com.dranetec.sdk.android.broadcastreceiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.runtime.applicationContext
import com.dranetec.sdk.android.runtime.isGpsProviderEnabled
import com.dranetec.sdk.android.runtime.updateAvailability
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.HTBoolean
import com.dranetec.sdk.android.types.HTResult

internal class SubscribedBroadcastReceiver(
    private val filter: IntentFilter,
    private val onIntent: (Intent) -> Unit
) {
    private var receiver: BroadcastReceiver? = null

    @Synchronized
    fun start(): Result<Unit, AndroidError> = applicationContext().map { context ->
        if (receiver == null) {
            receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) = onIntent(intent)
            }.also { context.registerReceiver(it, filter, Context.RECEIVER_NOT_EXPORTED) }
        }
    }

    @Synchronized
    fun stop(): Result<Unit, AndroidError> = applicationContext().map { context ->
        receiver?.let(context::unregisterReceiver)
        receiver = null
    }
}

/** On each change of the location providers, reports whether GPS is enabled as the availability. */
private val locationProviderBroadcastReceiver =
    SubscribedBroadcastReceiver(IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)) {
        isGpsProviderEnabled().map { updateAvailability(HTResult.Success(HTBoolean(it))) }
    }

fun startLocationProviderBroadcastReceiver(): Result<Unit, AndroidError> = locationProviderBroadcastReceiver.start()

fun stopLocationProviderBroadcastReceiver(): Result<Unit, AndroidError> = locationProviderBroadcastReceiver.stop()
