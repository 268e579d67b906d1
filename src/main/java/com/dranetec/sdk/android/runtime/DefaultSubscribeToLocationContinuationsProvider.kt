/*
 * Wraps getDefaultSubscribeToLocationContinuations in a singleton provider of continuations keyed
 * by ExternalCallId, so it can be injected as a plain function value.
 */
package com.dranetec.sdk.android.runtime

import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.ExternalCallId
import kotlin.coroutines.Continuation

internal object DefaultSubscribeToLocationContinuationsProvider : () -> Result<Map<ExternalCallId, Continuation<Unit>>, AndroidError> {
    override fun invoke(): Result<Map<ExternalCallId, Continuation<Unit>>, AndroidError> {
        // Success map or AndroidError passes straight through to the caller.
        return getDefaultSubscribeToLocationContinuations()
    }
}
