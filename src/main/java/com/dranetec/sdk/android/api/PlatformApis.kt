/*
 * The location and power manager lookups under the names that the *Ref objects call. Each shares
 * the runtime's lookup of the same purpose.
 */
package com.dranetec.sdk.android.api

import android.os.PowerManager
import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.runtime.applicationContext
import com.dranetec.sdk.android.runtime.isGpsProviderEnabled
import com.dranetec.sdk.android.runtime.systemService
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.AndroidPowerManagerStatus
import com.dranetec.sdk.android.types.HTBoolean

internal object LocationApiKt {
    fun isGPSProviderEnabled(): Result<HTBoolean, AndroidError> = isGpsProviderEnabled().map(::HTBoolean)
}

internal object PowerManagerApiKt {
    fun getPowerManagerStatus(): Result<AndroidPowerManagerStatus, AndroidError> =
        systemService<PowerManager>().flatMap { powerManager ->
            applicationContext().map { context ->
                AndroidPowerManagerStatus(
                    powerManager.isIgnoringBatteryOptimizations(context.packageName),
                    powerManager.isPowerSaveMode
                )
            }
        }
}
