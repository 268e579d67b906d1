@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
/*
 * Wraps LocationApiKt.isGPSProviderEnabled as a no-argument function object that reports the GPS
 * provider state as an HTBoolean, or an AndroidError.
 */
package com.dranetec.sdk.android.runtime

import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.api.LocationApiKt
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.HTBoolean
import kotlin.jvm.internal.FunctionReferenceImpl

internal object IsGpsProviderEnabledRef :
    () -> Result<HTBoolean, AndroidError>,
    FunctionReferenceImpl(0, LocationApiKt::class.java,"isGPSProviderEnabled", "isGPSProviderEnabled()Lcom/dranetec/sdk/android/Result;", 1) {
    /**
     * Queries the provider on every call, so the answer reflects the current state.
     */
    override fun invoke(): Result<HTBoolean, AndroidError> =
        LocationApiKt.isGPSProviderEnabled()
}
