/*
 * Turns getDefaultSetWorkerHandleContinuations into a stateless singleton provider returning the
 * pending continuations keyed by ExternalCallId, or an AndroidError.
 */
package com.dranetec.sdk.android.runtime

import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.ExternalCallId
import kotlin.coroutines.Continuation

internal object DefaultSetWorkerHandleContinuationsProvider : () -> Result<Map<ExternalCallId, Continuation<Unit>>, AndroidError> {
    override fun invoke(): Result<Map<ExternalCallId, Continuation<Unit>>, AndroidError> {
        // No caching: every invocation calls the delegate again.
        return getDefaultSetWorkerHandleContinuations()
    }
}
