/*
 * Exposes getDefaultSubscribeToOrdersContinuations as a stateless singleton provider of
 * continuations keyed by ExternalCallId, usable wherever that function type is expected.
 */
package com.dranetec.sdk.android.runtime

import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.ExternalCallId
import kotlin.coroutines.Continuation

internal object DefaultSubscribeToOrdersContinuationsProvider : () -> Result<Map<ExternalCallId, Continuation<Unit>>, AndroidError> {
    override fun invoke(): Result<Map<ExternalCallId, Continuation<Unit>>, AndroidError> {
        // Success or failure is forwarded unchanged on each call.
        return getDefaultSubscribeToOrdersContinuations()
    }
}
