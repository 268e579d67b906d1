/*
 * The public types of the SDK, and the conversions from the core's values to them.
 */
package com.dranetec.sdk.android

import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.DraneTecError
import com.dranetec.sdk.android.types.DraneTecErrorLocation
import com.dranetec.sdk.android.types.DraneTecErrorPermission
import com.dranetec.sdk.android.types.DraneTecLocation
import com.dranetec.sdk.android.types.DraneTecLocationError
import com.dranetec.sdk.android.types.DraneTecLocationWithDeviation

/**
 * Holds the public value types; the core's values reach them through the conversion functions in
 * this file. Those when expressions have no else, so a new core case stops compilation until it is
 * mapped here.
 */
object DraneTec {
    data class Location(val latitude: Double, val longitude: Double)

    enum class LocationError { NotRunning, Starting, Timeout }

    /**
     * Six public causes for seven core ones. Both permission denials of the core become
     * LocationPermissionsDenied, so a caller cannot tell a background denial from a foreground
     * one.
     */
    enum class Error {
        BlockedFromRunning,
        InvalidPublishableKey,
        NoExemptionFromBackgroundStartRestrictions,
        LocationServicesDisabled,
        LocationMocked,
        LocationPermissionsDenied,
    }

    /**
     * isInsideGeofence is either a Boolean or a LocationError, so one order can carry an error
     * while the others in OrdersMap carry answers.
     */
    data class Order(val orderHandle: String, val isInsideGeofence: Result<Boolean, LocationError>)

    /** The orders keyed by their handle, in the handles' order. */
    data class OrdersMap(val orders: Map<String, Order>)

    /**
     * data uses the public Json type rather than the core's HTJson.
     */
    data class Geotag(val data: Map<String, Json>, val location: Location)

    data class GeotagWithDeviation(
        val locationFromGeotag: Geotag,
        val expectedLocation: Location,
        val deviation: Double
    )

    data class LocationWithDeviation(
        val location: Location,
        val expectedLocation: Location,
        val deviation: Double
    )
}

/**
 * Turns a runCatching outcome into the SDK's Result. A value becomes Success, and a thrown
 * Throwable becomes a PlatformException holding only its toString text. For example,
 * IllegalStateException("x") gives "java.lang.IllegalStateException: x", and the stack trace is
 * dropped.
 */
fun <T> kotlin.Result<T>.toSdkResult(): Result<T, AndroidError> = fold(
    { Result.Success(it) },
    { Result.Failure(AndroidError.PlatformException(it.toString())) }
)

/** Both location permission errors of the core are one public error. */
fun DraneTecError.toDraneTec_Error(): DraneTec.Error = when (this) {
    is DraneTecError.BlockedFromRunning -> DraneTec.Error.BlockedFromRunning
    is DraneTecError.InvalidPublishableKey -> DraneTec.Error.InvalidPublishableKey
    is DraneTecError.NoExemptionFromBackgroundStartRestrictions ->
        DraneTec.Error.NoExemptionFromBackgroundStartRestrictions
    is DraneTecError.Location -> when (draneTecErrorLocation) {
        DraneTecErrorLocation.ServicesDisabled -> DraneTec.Error.LocationServicesDisabled
        DraneTecErrorLocation.Mocked -> DraneTec.Error.LocationMocked
    }
    is DraneTecError.Permissions -> when (draneTecErrorPermission) {
        // Listing both denials on one branch keeps the inner when exhaustive while merging them
        // into one public error.
        DraneTecErrorPermission.LocationDenied,
        DraneTecErrorPermission.BackgroundLocationDenied -> DraneTec.Error.LocationPermissionsDenied
    }
}

/**
 * Maps one to one, case by case; with no else branch, every DraneTecLocationError value must be
 * listed.
 */
fun DraneTecLocationError.toDraneTec_LocationError(): DraneTec.LocationError = when (this) {
    DraneTecLocationError.NotRunning -> DraneTec.LocationError.NotRunning
    DraneTecLocationError.Starting -> DraneTec.LocationError.Starting
    DraneTecLocationError.Timeout -> DraneTec.LocationError.Timeout
}

fun toDraneTec_Location(draneTecLocation: DraneTecLocation): DraneTec.Location =
    DraneTec.Location(draneTecLocation.latitude, draneTecLocation.longitude)

fun toDraneTec_LocationWithDeviation(
    draneTecLocationWithDeviation: DraneTecLocationWithDeviation
): DraneTec.LocationWithDeviation = with(draneTecLocationWithDeviation) {
    DraneTec.LocationWithDeviation(
        DraneTec.Location(locationFromGeotag.latitude, locationFromGeotag.longitude),
        toDraneTec_Location(expectedLocation),
        deviation.toDouble()
    )
}
