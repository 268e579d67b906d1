@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
/*
 * Exposes the getter of pending set-is-available continuations as a () -> Result function object.
 * Each entry is keyed by ExternalCallId and resumes with Unit.
 */
package com.dranetec.sdk.android.runtime

import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.ExternalCallId
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionReferenceImpl

internal object DefaultSetIsAvailableContinuationsRef :
    () -> Result<Map<ExternalCallId, Continuation<Unit>>, AndroidError>,
    FunctionReferenceImpl(0, ContinuationsKt::class.java,"getDefaultSetIsAvailableContinuations", "getDefaultSetIsAvailableContinuations()Lcom/dranetec/sdk/android/Result;", 1) {
    /**
     * Every call reads the current map from the getter, because the object keeps nothing between
     * calls.
     */
    override fun invoke(): Result<Map<ExternalCallId, Continuation<Unit>>, AndroidError> =
        ContinuationsKt.getDefaultSetIsAvailableContinuations()
}
