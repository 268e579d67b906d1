@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
/*
 * Wraps PowerManagerApiKt.getPowerManagerStatus as a no-argument function object that returns
 * either an AndroidPowerManagerStatus or an AndroidError.
 */
package com.dranetec.sdk.android.runtime

import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.api.PowerManagerApiKt
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.AndroidPowerManagerStatus
import kotlin.jvm.internal.FunctionReferenceImpl

internal object PowerManagerStatusRef :
    () -> Result<AndroidPowerManagerStatus, AndroidError>,
    FunctionReferenceImpl(0, PowerManagerApiKt::class.java,"getPowerManagerStatus", "getPowerManagerStatus()Lcom/dranetec/sdk/android/Result;", 1) {
    /**
     * Stateless: each call queries the power manager API afresh.
     */
    override fun invoke(): Result<AndroidPowerManagerStatus, AndroidError> =
        PowerManagerApiKt.getPowerManagerStatus()
}
