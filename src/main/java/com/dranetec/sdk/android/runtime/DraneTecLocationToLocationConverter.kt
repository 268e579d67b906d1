/*
 * Builds a DraneTec.Location straight from the input's coordinates instead of calling
 * toDraneTec_Location.
 */
package com.dranetec.sdk.android.runtime

import com.dranetec.sdk.android.DraneTec
import com.dranetec.sdk.android.types.DraneTecLocation

internal object DraneTecLocationToLocationConverter : (DraneTecLocation) -> DraneTec.Location {
    override fun invoke(draneTecLocation: DraneTecLocation): DraneTec.Location {
        // Only latitude and longitude are read from the input.
        return DraneTec.Location(draneTecLocation.latitude, draneTecLocation.longitude)
    }
}
