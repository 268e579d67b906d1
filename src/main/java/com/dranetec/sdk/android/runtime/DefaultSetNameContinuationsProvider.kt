/*
 * Wraps getDefaultSetNameContinuations in a singleton function object, letting code that expects a
 * continuations provider take it as a plain function value.
 */
package com.dranetec.sdk.android.runtime

import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.ExternalCallId
import kotlin.coroutines.Continuation

internal object DefaultSetNameContinuationsProvider : () -> Result<Map<ExternalCallId, Continuation<Unit>>, AndroidError> {
    override fun invoke(): Result<Map<ExternalCallId, Continuation<Unit>>, AndroidError> {
        // The delegated result, map or AndroidError, passes through untouched.
        return getDefaultSetNameContinuations()
    }
}
