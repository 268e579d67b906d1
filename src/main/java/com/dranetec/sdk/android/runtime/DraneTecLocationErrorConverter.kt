/*
 * Wraps toDraneTec_LocationError as a singleton converter from DraneTecLocationError to
 * DraneTec.LocationError, so the mapping can be passed as a function value.
 */
package com.dranetec.sdk.android.runtime

import com.dranetec.sdk.android.DraneTec
import com.dranetec.sdk.android.toDraneTec_LocationError
import com.dranetec.sdk.android.types.DraneTecLocationError

internal object DraneTecLocationErrorConverter : (DraneTecLocationError) -> DraneTec.LocationError  {
    override fun invoke(draneTecLocationError: DraneTecLocationError): DraneTec.LocationError {
        // All mapping logic lives in the delegate; the input goes in with no checks.
        return draneTecLocationError.toDraneTec_LocationError()
    }
}
