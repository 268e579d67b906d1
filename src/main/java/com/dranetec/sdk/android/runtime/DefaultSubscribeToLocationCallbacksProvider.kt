/*
 * Provides the location callbacks keyed by CallbackId, each taking a Result of DraneTec.Location
 * or DraneTec.LocationError, by delegating to getDefaultSubscribeToLocationCallbacks.
 */
package com.dranetec.sdk.android.runtime

import com.dranetec.sdk.android.DraneTec
import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.CallbackId

internal object DefaultSubscribeToLocationCallbacksProvider : () -> Result<Map<CallbackId, (Result<DraneTec.Location, DraneTec.LocationError>) -> Unit>, AndroidError> {
    override fun invoke(): Result<Map<CallbackId, (Result<DraneTec.Location, DraneTec.LocationError>) -> Unit>, AndroidError> {
        // Nothing is cached or filtered; the delegate's Result is returned directly.
        return getDefaultSubscribeToLocationCallbacks()
    }
}
