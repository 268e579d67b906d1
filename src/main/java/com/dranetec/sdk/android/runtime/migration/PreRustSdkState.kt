/*
 * Reads the state that an earlier version of the SDK left on the device: the entries of its
 * shared preferences file, reported to the core as strings.
 */
package com.dranetec.sdk.android.runtime.migration

import android.content.Context
import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.runtime.applicationContext
import com.dranetec.sdk.android.runtime.handleAction
import com.dranetec.sdk.android.types.Action
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.HTMap
import com.dranetec.sdk.android.types.HTOptional
import com.dranetec.sdk.android.types.HTString
import com.dranetec.sdk.android.types.InternalCallId

/** The shared preferences file of the earlier SDK. */
const val PRE_RUST_SDK_PREFERENCES = "DraneTecSDK"

/** Reports the earlier SDK's entries under internalCallId, None when it left none. */
internal fun getPreRustSdkState(
    internalCallId: InternalCallId,
    handleAction: (Action) -> Result<Unit, AndroidError> = ::handleAction
) {
    applicationContext().map { context ->
        val entries = context.getSharedPreferences(PRE_RUST_SDK_PREFERENCES, Context.MODE_PRIVATE).all
        val state = entries.takeIf { it.isNotEmpty() }
            ?.let { HTOptional.Some(HTMap(it.map { (key, value) -> HTString(key) to HTString(value.toString()) }.toMap())) }
            ?: HTOptional.None()
        handleAction(Action.GetPreRustSdkStateCompleted(internalCallId, state, null))
    }
}
