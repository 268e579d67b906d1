/*
 * Hands out the error callbacks keyed by CallbackId through a singleton function object that
 * delegates to getDefaultSubscribeToErrorsCallbacks.
 */
package com.dranetec.sdk.android.runtime

import com.dranetec.sdk.android.DraneTec
import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.CallbackId

internal object DefaultSubscribeToErrorsCallbacksProvider : () -> Result<Map<CallbackId, (Set<DraneTec.Error>) -> Unit>, AndroidError> {
    override fun invoke(): Result<Map<CallbackId, (Set<DraneTec.Error>) -> Unit>, AndroidError> {
        // Each invocation calls the delegate afresh, and any AndroidError from it propagates as
        // is.
        return getDefaultSubscribeToErrorsCallbacks()
    }
}
