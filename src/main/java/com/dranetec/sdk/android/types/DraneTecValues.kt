/*
 * The core's location values and the errors that DraneTecError and DraneTecOrder nest. Each error
 * enum prints its index as a flex tag; an unknown tag throws UnsupportedOperationException.
 */
package com.dranetec.sdk.android.types

import com.dranetec.sdk.android.Json
import java.nio.ByteBuffer

data class DraneTecLocation(val latitude: Double, val longitude: Double)

data class DraneTecGeotag(val data: Json.Object, val latitude: Double, val longitude: Double)

data class DraneTecLocationWithDeviation(
    val locationFromGeotag: DraneTecGeotag,
    val expectedLocation: DraneTecLocation,
    val deviation: Float,
)

enum class DraneTecLocationError : HTTag {
    NotRunning, Starting, Timeout;

    internal object Parser : com.dranetec.sdk.android.types.Parser<DraneTecLocationError> {
        override fun parse(buffer: ByteBuffer) = parseTag(buffer, entries, "DraneTecLocationError")
    }
}

enum class DraneTecErrorLocation : HTTag {
    ServicesDisabled, Mocked;

    internal object Parser : com.dranetec.sdk.android.types.Parser<DraneTecErrorLocation> {
        override fun parse(buffer: ByteBuffer) = parseTag(buffer, entries, "DraneTecErrorLocation")
    }
}

enum class DraneTecErrorPermission : HTTag {
    LocationDenied, BackgroundLocationDenied;

    internal object Parser : com.dranetec.sdk.android.types.Parser<DraneTecErrorPermission> {
        override fun parse(buffer: ByteBuffer) = parseTag(buffer, entries, "DraneTecErrorPermission")
    }
}
