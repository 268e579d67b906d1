@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
/*
 * Exposes the getter of pending orders continuations as a no-argument function object. The map's
 * Continuations each await a DraneTec.OrdersMap, keyed by ExternalCallId.
 */
package com.dranetec.sdk.android.runtime

import com.dranetec.sdk.android.DraneTec
import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.ExternalCallId
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Implements the function type and also extends FunctionReferenceImpl. The object can therefore be
 * invoked directly and still carries the owner, name and signature of the wrapped getter.
 */
internal object DefaultGetOrdersContinuationsRef : () -> Result<Map<ExternalCallId, Continuation<DraneTec.OrdersMap>>, AndroidError>,
    FunctionReferenceImpl(0, ContinuationsKt::class.java, "getDefaultGetOrdersContinuations", "getDefaultGetOrdersContinuations()Lcom/dranetec/sdk/android/Result;", 1) {
    override fun invoke(): Result<Map<ExternalCallId, Continuation<DraneTec.OrdersMap>>, AndroidError> =
        ContinuationsKt.getDefaultGetOrdersContinuations()
}
