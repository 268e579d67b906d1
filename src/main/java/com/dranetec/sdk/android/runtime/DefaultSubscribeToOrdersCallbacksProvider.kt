/*
 * Provides the DraneTec.OrdersMap callbacks keyed by CallbackId through a stateless singleton
 * that delegates to getDefaultSubscribeToOrdersCallbacks.
 */
package com.dranetec.sdk.android.runtime

import com.dranetec.sdk.android.DraneTec
import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.CallbackId

internal object DefaultSubscribeToOrdersCallbacksProvider : () -> Result<Map<CallbackId, (DraneTec.OrdersMap) -> Unit>, AndroidError> {
    override fun invoke(): Result<Map<CallbackId, (DraneTec.OrdersMap) -> Unit>, AndroidError> {
        // Any AndroidError from the delegate is returned as is.
        return getDefaultSubscribeToOrdersCallbacks()
    }
}
