/*
 * STAND-IN for the push messaging service, which can't be had here. It gives this device a token
 * of its own making, the same one on every later call.
 */
package com.dranetec.sdk.android.push

import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.HTOptional
import com.dranetec.sdk.android.types.HTResult
import com.dranetec.sdk.android.types.HTString
import java.util.UUID

class PushService {
    private val token by lazy { UUID.randomUUID().toString() }

    fun getPushToken(callback: (HTResult<HTOptional<HTString>, AndroidError>) -> Unit) {
        callback(HTResult.Success(HTOptional.Some(HTString(token))))
    }
}
