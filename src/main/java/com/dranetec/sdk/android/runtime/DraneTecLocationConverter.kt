/*
 * Adapts toDraneTec_Location to the (DraneTecLocation) -> DraneTec.Location function type as
 * a stateless singleton, doing no conversion of its own.
 */
package com.dranetec.sdk.android.runtime

import com.dranetec.sdk.android.DraneTec
import com.dranetec.sdk.android.toDraneTec_Location
import com.dranetec.sdk.android.types.DraneTecLocation

internal object DraneTecLocationConverter : (DraneTecLocation) -> DraneTec.Location {
    override fun invoke(draneTecLocation: DraneTecLocation): DraneTec.Location {
        return toDraneTec_Location(draneTecLocation)
    }
}
