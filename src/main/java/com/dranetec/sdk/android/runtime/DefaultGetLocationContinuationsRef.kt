@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
/*
 * Exposes the getter of pending location continuations as a no-argument function object. Each
 * ExternalCallId maps to a Continuation that will receive a Result of either a DraneTec.Location
 * or a DraneTec.LocationError.
 */
package com.dranetec.sdk.android.runtime

import com.dranetec.sdk.android.DraneTec
import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.ExternalCallId
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The FunctionReferenceImpl arguments give the arity (0), the owner class, the getter's name and
 * its JVM signature, which together identify the wrapped function.
 */
internal object DefaultGetLocationContinuationsRef :
    () -> Result<Map<ExternalCallId, Continuation<Result<DraneTec.Location, DraneTec.LocationError>>>, AndroidError>,
    FunctionReferenceImpl(0, ContinuationsKt::class.java,"getDefaultGetLocationContinuations", "getDefaultGetLocationContinuations()Lcom/dranetec/sdk/android/Result;", 1) {
    override fun invoke(): Result<Map<ExternalCallId, Continuation<Result<DraneTec.Location, DraneTec.LocationError>>>, AndroidError> =
        ContinuationsKt.getDefaultGetLocationContinuations()
}
