@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
/*
 * Wraps the top-level getter of pending is-tracking continuations in a singleton function object.
 * The result is a map from ExternalCallId to a Continuation<Boolean>, or an AndroidError.
 */
package com.dranetec.sdk.android.runtime

import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.ExternalCallId
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionReferenceImpl

internal object DefaultGetIsTrackingContinuationsRef :
    () -> Result<Map<ExternalCallId, Continuation<Boolean>>, AndroidError>,
    FunctionReferenceImpl(0, ContinuationsKt::class.java,"getDefaultGetIsTrackingContinuations", "getDefaultGetIsTrackingContinuations()Lcom/dranetec/sdk/android/Result;", 1) {
    /**
     * The object holds no state, so every call reads the getter again rather than a stored map.
     */
    override fun invoke(): Result<Map<ExternalCallId, Continuation<Boolean>>, AndroidError> =
        ContinuationsKt.getDefaultGetIsTrackingContinuations()
}
