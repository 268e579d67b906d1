@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
/*
 * Gives the getter of pending metadata continuations the shape of a no-argument function. Each
 * ExternalCallId maps to a Continuation waiting for a Json.Object, and failures come back as an
 * AndroidError.
 */
package com.dranetec.sdk.android.runtime

import com.dranetec.sdk.android.Json
import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.ExternalCallId
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionReferenceImpl

internal object DefaultGetMetadataContinuationsRef :
    () -> Result<Map<ExternalCallId, Continuation<Json.Object>>, AndroidError>,
    FunctionReferenceImpl(0, ContinuationsKt::class.java,"getDefaultGetMetadataContinuations", "getDefaultGetMetadataContinuations()Lcom/dranetec/sdk/android/Result;", 1) {
    /**
     * Delegates straight to ContinuationsKt, with no caching or transformation.
     */
    override fun invoke(): Result<Map<ExternalCallId, Continuation<Json.Object>>, AndroidError> =
        ContinuationsKt.getDefaultGetMetadataContinuations()
}
