@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
/*
 * Wraps the getter of pending locate continuations as a no-argument function object. Each
 * continuation is keyed by ExternalCallId and resumes with Unit, so it signals completion only.
 */
package com.dranetec.sdk.android.runtime

import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.ExternalCallId
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionReferenceImpl

internal object DefaultLocateContinuationsRef :
    () -> Result<Map<ExternalCallId, Continuation<Unit>>, AndroidError>,
    FunctionReferenceImpl(0, ContinuationsKt::class.java,"getDefaultLocateContinuations", "getDefaultLocateContinuations()Lcom/dranetec/sdk/android/Result;", 1) {
    /**
     * Returns the getter's map or its AndroidError unchanged.
     */
    override fun invoke(): Result<Map<ExternalCallId, Continuation<Unit>>, AndroidError> =
        ContinuationsKt.getDefaultLocateContinuations()
}
