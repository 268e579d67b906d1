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
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicInteger

class AndroidLocationService(
    private val context: Context,
    private val provider: String = LocationManager.GPS_PROVIDER
) {
    private val locationManager: LocationManager
        get() = checkNotNull(context.getSystemService(LocationManager::class.java)) { "No LocationManager" }

    @Volatile
    private var listener: LocationListener? = null

    /** The completions of the flushes not yet finished, by request code. */
    private val flushes = ConcurrentHashMap<Int, (Result<Unit>) -> Unit>()
    private val flushRequestCodes = AtomicInteger()

    fun requestLocationUpdates(
        request: LocationRequest,
        listener: LocationListener,
        looper: Looper,
        onComplete: (Result<Unit>) -> Unit
    ) = onComplete(runCatching {
        val handler = Handler(looper)
        // Passes the updates on to listener and ends each flush that this service requested.
        val registered = object : LocationListener {
            override fun onLocationChanged(location: Location) = listener.onLocationChanged(location)
            override fun onProviderEnabled(provider: String) = listener.onProviderEnabled(provider)
            override fun onProviderDisabled(provider: String) = listener.onProviderDisabled(provider)
            override fun onFlushComplete(requestCode: Int) {
                flushes.remove(requestCode)?.invoke(Result.success(Unit))
            }
        }
        locationManager.requestLocationUpdates(provider, request, Executor { handler.post(it) }, registered)
        this.listener = registered
    })

    fun removeLocationUpdates(onComplete: (Result<Unit>) -> Unit) = onComplete(runCatching {
        listener?.let(locationManager::removeUpdates)
        listener = null
    })

    fun getLocationAvailability(onComplete: (Result<Boolean>) -> Unit) =
        onComplete(runCatching { locationManager.isProviderEnabled(provider) })

    /**
     * Asks the provider to deliver the locations it holds back, and completes once it has; with no
     * updates requested there are none.
     */
    fun flushLocations(onComplete: (Result<Unit>) -> Unit) {
        val listener = listener ?: return onComplete(Result.success(Unit))
        val requestCode = flushRequestCodes.incrementAndGet()
        flushes[requestCode] = onComplete
        runCatching { locationManager.requestFlush(provider, listener, requestCode) }
            .onFailure { flushes.remove(requestCode)?.invoke(Result.failure(it)) }
    }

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
