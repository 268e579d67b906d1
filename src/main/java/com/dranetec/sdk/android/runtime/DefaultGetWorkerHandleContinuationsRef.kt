@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
/*
 * Wraps the getter of pending worker-handle continuations, keyed by ExternalCallId and each
 * awaiting a String, in a no-argument function object.
 */
package com.dranetec.sdk.android.runtime

import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.ExternalCallId
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionReferenceImpl

internal object DefaultGetWorkerHandleContinuationsRef :
    () -> Result<Map<ExternalCallId, Continuation<kotlin.String>>, AndroidError>,
    FunctionReferenceImpl(0, ContinuationsKt::class.java,"getDefaultGetWorkerHandleContinuations", "getDefaultGetWorkerHandleContinuations()Lcom/dranetec/sdk/android/Result;", 1) {
    /**
     * Passes on the getter's Result unchanged, including any AndroidError.
     */
    override fun invoke(): Result<Map<ExternalCallId, Continuation<kotlin.String>>, AndroidError> =
        ContinuationsKt.getDefaultGetWorkerHandleContinuations()
}
