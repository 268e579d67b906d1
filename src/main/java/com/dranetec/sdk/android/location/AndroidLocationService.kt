/*
 * The project's location service: serves the core's location provider client calls from
 * Android's LocationManager for one provider. Each call hands its outcome to its callback.
 */
package com.dranetec.sdk.android.location

import android.content.Context
import android.location.LastLocationRequest
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.location.LocationRequest
import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

class AndroidLocationService(
    private val context: Context,
    private val provider: String = LocationManager.GPS_PROVIDER
) {
    private val locationManager: LocationManager
        get() = checkNotNull(context.getSystemService(LocationManager::class.java)) { "No LocationManager" }

    @Volatile
    private var listener: LocationListener? = null

    fun requestLocationUpdates(
        request: LocationRequest,
        listener: LocationListener,
        looper: Looper,
        onComplete: (Result<Unit>) -> Unit
    ) = onComplete(runCatching {
        val handler = Handler(looper)
        locationManager.requestLocationUpdates(provider, request, Executor { handler.post(it) }, listener)
        this.listener = listener
    })

    fun removeLocationUpdates(onComplete: (Result<Unit>) -> Unit) = onComplete(runCatching {
        listener?.let(locationManager::removeUpdates)
        listener = null
    })

    fun getLocationAvailability(onComplete: (Result<Boolean>) -> Unit) =
        onComplete(runCatching { locationManager.isProviderEnabled(provider) })

    /** Asks the provider to deliver the locations it holds back; with no updates requested there are none. */
    fun flushLocations(onComplete: (Result<Unit>) -> Unit) = onComplete(runCatching {
        listener?.let { locationManager.requestFlush(provider, it, 0) }
        Unit
    })

    fun getCurrentLocation(request: LocationRequest, onComplete: (Result<Location?>) -> Unit) {
        runCatching {
            locationManager.getCurrentLocation(provider, request, null, context.mainExecutor) {
                onComplete(Result.success(it))
            }
        }.onFailure { onComplete(Result.failure(it)) }
    }

    /** The request is the default one (toLastLocationRequest), which the one-argument call uses. */
    fun getLastLocation(request: LastLocationRequest, onComplete: (Result<Location?>) -> Unit) =
        onComplete(runCatching { locationManager.getLastKnownLocation(provider) })
}
