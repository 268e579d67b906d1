/*
 * Adapts toDraneTec_LocationWithDeviation to a function type converting
 * DraneTecLocationWithDeviation into DraneTec.LocationWithDeviation, as a stateless singleton
 * usable wherever that converter is expected.
 */
package com.dranetec.sdk.android.runtime

import com.dranetec.sdk.android.DraneTec
import com.dranetec.sdk.android.toDraneTec_LocationWithDeviation
import com.dranetec.sdk.android.types.DraneTecLocationWithDeviation

internal object DraneTecLocationWithDeviationConverter : (DraneTecLocationWithDeviation) -> DraneTec.LocationWithDeviation {
    override fun invoke(draneTecLocationWithDeviation: DraneTecLocationWithDeviation): DraneTec.LocationWithDeviation {
        // The delegate performs the whole mapping; nothing is added here.
        return toDraneTec_LocationWithDeviation(draneTecLocationWithDeviation)
    }
}
