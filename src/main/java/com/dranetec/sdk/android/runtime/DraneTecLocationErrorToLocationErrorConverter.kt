/*
 * Wraps toDraneTec_LocationError as a singleton converter, delegating to the same function that
 * DraneTecLocationErrorConverter calls.
 */
package com.dranetec.sdk.android.runtime

import com.dranetec.sdk.android.DraneTec
import com.dranetec.sdk.android.toDraneTec_LocationError
import com.dranetec.sdk.android.types.DraneTecLocationError

internal object DraneTecLocationErrorToLocationErrorConverter : (DraneTecLocationError) -> DraneTec.LocationError {
    override fun invoke(draneTecLocationError: DraneTecLocationError): DraneTec.LocationError {
        // The input is handed over unchanged and the delegate's result returned directly.
        return draneTecLocationError.toDraneTec_LocationError()
    }
}
