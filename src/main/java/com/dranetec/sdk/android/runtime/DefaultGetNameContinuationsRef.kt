@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
/*
 * Wraps the getter of pending name continuations, which maps each ExternalCallId to a
 * Continuation<String>, as a singleton () -> Result function object.
 */
package com.dranetec.sdk.android.runtime

import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.ExternalCallId
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionReferenceImpl

internal object DefaultGetNameContinuationsRef :
    () -> Result<Map<ExternalCallId, Continuation<kotlin.String>>, AndroidError>,
    FunctionReferenceImpl(0, ContinuationsKt::class.java,"getDefaultGetNameContinuations", "getDefaultGetNameContinuations()Lcom/dranetec/sdk/android/Result;", 1) {
    /**
     * Every call returns whatever the getter currently reports, or its AndroidError.
     */
    override fun invoke(): Result<Map<ExternalCallId, Continuation<kotlin.String>>, AndroidError> =
        ContinuationsKt.getDefaultGetNameContinuations()
}
