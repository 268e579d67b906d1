@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
/*
 * Wraps the getter of pending set-is-tracking continuations as a no-argument function object. The
 * map goes from ExternalCallId to a Continuation<Unit>, or an AndroidError is returned instead.
 */
package com.dranetec.sdk.android.runtime

import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.ExternalCallId
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionReferenceImpl

internal object DefaultSetIsTrackingContinuationsRef :
    () -> Result<Map<ExternalCallId, Continuation<Unit>>, AndroidError>,
    FunctionReferenceImpl(0, ContinuationsKt::class.java,"getDefaultSetIsTrackingContinuations", "getDefaultSetIsTrackingContinuations()Lcom/dranetec/sdk/android/Result;", 1) {
    /**
     * Forwards to ContinuationsKt without caching, so each call reflects the getter's current
     * result.
     */
    override fun invoke(): Result<Map<ExternalCallId, Continuation<Unit>>, AndroidError> =
        ContinuationsKt.getDefaultSetIsTrackingContinuations()
}
