/*
 * Supplies the Boolean callbacks keyed by CallbackId from getDefaultSubscribeToIsTrackingCallbacks
 * through a stateless singleton function object.
 */
package com.dranetec.sdk.android.runtime

import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.CallbackId

internal object DefaultSubscribeToIsTrackingCallbacksProvider : () -> Result<Map<CallbackId, (Boolean) -> Unit>, AndroidError> {
    override fun invoke(): Result<Map<CallbackId, (Boolean) -> Unit>, AndroidError> {
        // The result is forwarded without inspection.
        return getDefaultSubscribeToIsTrackingCallbacks()
    }
}
