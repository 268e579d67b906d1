@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
/*
 * Wraps the getter of pending dynamic-publishable-key continuations in a singleton function
 * object. Each entry maps an ExternalCallId to a Continuation<Unit>.
 */
package com.dranetec.sdk.android.runtime

import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.ExternalCallId
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionReferenceImpl

internal object DefaultSetDynamicPublishableKeyContinuationsRef :
    () -> Result<Map<ExternalCallId, Continuation<Unit>>, AndroidError>,
    FunctionReferenceImpl(0, ContinuationsKt::class.java,"getDefaultSetDynamicPublishableKeyContinuations", "getDefaultSetDynamicPublishableKeyContinuations()Lcom/dranetec/sdk/android/Result;", 1) {
    /**
     * Delegates directly to ContinuationsKt, and any AndroidError is passed back unchanged.
     */
    override fun invoke(): Result<Map<ExternalCallId, Continuation<Unit>>, AndroidError> =
        ContinuationsKt.getDefaultSetDynamicPublishableKeyContinuations()
}
