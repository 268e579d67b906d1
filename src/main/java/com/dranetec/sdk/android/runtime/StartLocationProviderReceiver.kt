/*
 * Wraps startLocationProviderBroadcastReceiver in a singleton of type () -> Result<Unit,
 * AndroidError>, so it can be passed where that function type is required.
 */
package com.dranetec.sdk.android.runtime

import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.broadcastreceiver.startLocationProviderBroadcastReceiver
import com.dranetec.sdk.android.types.AndroidError

internal object StartLocationProviderReceiver : () -> Result<Unit, AndroidError> {
    override fun invoke(): Result<Unit, AndroidError> {
        return startLocationProviderBroadcastReceiver()
    }
}
