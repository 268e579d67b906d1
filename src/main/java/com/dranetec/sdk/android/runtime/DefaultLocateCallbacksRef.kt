@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
/*
 * Exposes the getter of registered locate callbacks as a no-argument function object. The map is
 * keyed by CallbackId, and each callback takes a Result of a DraneTec.Location or a set of
 * DraneTec.Error values.
 */
package com.dranetec.sdk.android.runtime

import com.dranetec.sdk.android.DraneTec
import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.CallbackId
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * These are plain callbacks rather than Continuations, so they are keyed by CallbackId instead of
 * ExternalCallId.
 */
internal object DefaultLocateCallbacksRef :
    () -> Result<Map<CallbackId, (Result<DraneTec.Location, Set<DraneTec.Error>>) -> Unit>, AndroidError>,
    FunctionReferenceImpl(0, CallbacksKt::class.java,"getDefaultLocateCallbacks", "getDefaultLocateCallbacks()Lcom/dranetec/sdk/android/Result;", 1) {
    override fun invoke(): Result<Map<CallbackId, (Result<DraneTec.Location, Set<DraneTec.Error>>) -> Unit>, AndroidError> =
        CallbacksKt.getDefaultLocateCallbacks()
}
