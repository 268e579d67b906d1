/*
 * The core's calls to a location service plugin and the service's answers, plus the location and
 * availability changes that the service reports on its own. Each request names its plugin.
 */
package com.dranetec.sdk.android.types

import android.location.LastLocationRequest
import android.location.LocationRequest
import com.dranetec.sdk.android.DraneTec

/**
 * Describes periodic updates: intervalMillis becomes the builder's interval and
 * minUpdateDistanceMeters its minimum update distance.
 */
data class AndroidLocationRequest(val intervalMillis: Long, val minUpdateDistanceMeters: Float)

/** A single location, waited for at most durationMillis. */
data class AndroidCurrentLocationRequest(val durationMillis: Long)

object AndroidLastLocationRequest

fun AndroidLocationRequest.toLocationRequest(): LocationRequest =
    LocationRequest.Builder(intervalMillis).setMinUpdateDistanceMeters(minUpdateDistanceMeters).build()

/**
 * Asks for a single fix: the interval is 0, and setDurationMillis makes the platform request end
 * after durationMillis.
 */
fun AndroidCurrentLocationRequest.toCurrentLocationRequest(): LocationRequest =
    LocationRequest.Builder(0).setDurationMillis(durationMillis).build()

/**
 * Takes no parameters, so it builds the default LastLocationRequest.
 */
fun AndroidLastLocationRequest.toLastLocationRequest(): LastLocationRequest =
    LastLocationRequest.Builder().build()

/**
 * Each effect pairs an InternalCallId with a PluginRequest, which holds the plugin's id and the
 * request's params; calls without parameters use HTUnit as params.
 */
sealed class LocationProviderClientEffect {
    data class RequestLocationUpdates(
        val locationProviderClientRequestLocationUpdatesInternalCallId: InternalCallId,
        val pluginRequestAndroidLocationRequest: PluginRequest<AndroidLocationRequest>,
    ) : LocationProviderClientEffect()
    data class RemoveLocationUpdates(
        val locationProviderClientRemoveLocationUpdatesInternalCallId: InternalCallId,
        val pluginRequestHTUnit: PluginRequest<HTUnit>,
    ) : LocationProviderClientEffect()
    data class GetLocationAvailability(
        val locationProviderClientGetLocationAvailabilityInternalCallId: InternalCallId,
        val pluginRequestHTUnit: PluginRequest<HTUnit>,
    ) : LocationProviderClientEffect()
    data class FlushLocations(
        val locationProviderClientFlushLocationsInternalCallId: InternalCallId,
        val pluginRequestHTUnit: PluginRequest<HTUnit>,
    ) : LocationProviderClientEffect()
    data class GetCurrentLocation(
        val locationProviderClientGetCurrentLocationInternalCallId: InternalCallId,
        val pluginRequestAndroidCurrentLocationRequest: PluginRequest<AndroidCurrentLocationRequest>,
    ) : LocationProviderClientEffect()
    data class GetLastLocation(
        val locationProviderClientGetLastLocationInternalCallId: InternalCallId,
        val pluginRequestAndroidLastLocationRequest: PluginRequest<AndroidLastLocationRequest>,
    ) : LocationProviderClientEffect()
}

/**
 * The answers to the effects above echo the request's InternalCallId, and pluginId may be null. A
 * call with nothing to return succeeds with HTUnit. Failures are an AndroidError: a NullResult
 * naming a system API, InitializationFailed, or a PlatformException with a message.
 */
sealed class LocationProviderClientAction {
    data class RequestLocationUpdatesCompleted(
        val internalCallId: InternalCallId,
        val result: HTResult<HTUnit, AndroidError>,
        val pluginId: PluginId?,
    ) : LocationProviderClientAction()
    data class RemoveLocationUpdatesCompleted(
        val internalCallId: InternalCallId,
        val result: HTResult<HTUnit, AndroidError>,
        val pluginId: PluginId?,
    ) : LocationProviderClientAction()
    /**
     * Success carries an HTBoolean, and this is the only answer here that returns a boolean.
     */
    data class GetLocationAvailabilityCompleted(
        val internalCallId: InternalCallId,
        val result: HTResult<HTBoolean, AndroidError>,
        val pluginId: PluginId?,
    ) : LocationProviderClientAction()
    data class FlushLocationsCompleted(
        val internalCallId: InternalCallId,
        val result: HTResult<HTUnit, AndroidError>,
        val pluginId: PluginId?,
    ) : LocationProviderClientAction()
    /**
     * Success may hold null, which is still a Success and differs from an AndroidError failure;
     * the same holds for GetLastLocationCompleted.
     */
    data class GetCurrentLocationCompleted(
        val internalCallId: InternalCallId,
        val result: HTResult<DraneTec.Location?, AndroidError>,
        val pluginId: PluginId?,
    ) : LocationProviderClientAction()
    data class GetLastLocationCompleted(
        val internalCallId: InternalCallId,
        val result: HTResult<DraneTec.Location?, AndroidError>,
        val pluginId: PluginId?,
    ) : LocationProviderClientAction()
    /**
     * The last two are changes the service reports unasked, not answers. They carry an
     * ExternalCallId instead of an InternalCallId, and their failure side is any HTPrintable
     * rather than an AndroidError.
     */
    data class LocationChange(
        val externalCallId: ExternalCallId,
        val result: HTResult<DraneTec.Location?, HTPrintable>,
        val pluginId: PluginId?,
    ) : LocationProviderClientAction()
    data class AvailabilityChange(
        val externalCallId: ExternalCallId,
        val result: HTResult<HTBoolean, HTPrintable>,
        val pluginId: PluginId?,
    ) : LocationProviderClientAction()
}
