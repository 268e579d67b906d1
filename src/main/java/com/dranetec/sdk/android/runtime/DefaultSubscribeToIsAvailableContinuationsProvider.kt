/*
 * Wraps getDefaultSubscribeToIsAvailableContinuations in a singleton of the continuations-provider
 * function type, giving callers one shared instance with no state of its own.
 */
package com.dranetec.sdk.android.runtime

import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.ExternalCallId
import kotlin.coroutines.Continuation

internal object DefaultSubscribeToIsAvailableContinuationsProvider : () -> Result<Map<ExternalCallId, Continuation<Unit>>, AndroidError> {
    override fun invoke(): Result<Map<ExternalCallId, Continuation<Unit>>, AndroidError> {
        // Map or AndroidError from the delegate is returned unchanged on every call.
        return getDefaultSubscribeToIsAvailableContinuations()
    }
}
