/*
 * Exposes getDefaultSetMetadataContinuations as a stateless singleton of the provider function
 * type, so callers can receive it as an injectable dependency.
 */
package com.dranetec.sdk.android.runtime

import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.ExternalCallId
import kotlin.coroutines.Continuation

internal object DefaultSetMetadataContinuationsProvider : () -> Result<Map<ExternalCallId, Continuation<Unit>>, AndroidError> {
    override fun invoke(): Result<Map<ExternalCallId, Continuation<Unit>>, AndroidError> {
        // Success or AndroidError failure is returned unchanged, with no extra handling here.
        return getDefaultSetMetadataContinuations()
    }
}
