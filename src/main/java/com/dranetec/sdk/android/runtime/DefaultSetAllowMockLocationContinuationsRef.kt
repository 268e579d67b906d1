@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
/*
 * Exposes the getter of pending allow-mock-location continuations as a no-argument function
 * object. Each ExternalCallId maps to a Continuation<Unit> that only marks completion.
 */
package com.dranetec.sdk.android.runtime

import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.ExternalCallId
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * FunctionReferenceImpl records the owner ContinuationsKt and the getter's name and signature for
 * this reference.
 */
internal object DefaultSetAllowMockLocationContinuationsRef :
    () -> Result<Map<ExternalCallId, Continuation<Unit>>, AndroidError>,
    FunctionReferenceImpl(0, ContinuationsKt::class.java,"getDefaultSetAllowMockLocationContinuations", "getDefaultSetAllowMockLocationContinuations()Lcom/dranetec/sdk/android/Result;", 1) {
    override fun invoke(): Result<Map<ExternalCallId, Continuation<Unit>>, AndroidError> =
        ContinuationsKt.getDefaultSetAllowMockLocationContinuations()
}
