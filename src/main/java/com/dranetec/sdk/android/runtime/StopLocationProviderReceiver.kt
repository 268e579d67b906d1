/*
 * Wraps stopLocationProviderBroadcastReceiver in a singleton of type () -> Result<Unit,
 * AndroidError>; any AndroidError from the delegate reaches the caller unchanged.
 */
package com.dranetec.sdk.android.runtime

import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.broadcastreceiver.stopLocationProviderBroadcastReceiver
import com.dranetec.sdk.android.types.AndroidError

internal object StopLocationProviderReceiver : () -> Result<Unit, AndroidError> {
    override fun invoke(): Result<Unit, AndroidError> {
        return stopLocationProviderBroadcastReceiver()
    }
}
