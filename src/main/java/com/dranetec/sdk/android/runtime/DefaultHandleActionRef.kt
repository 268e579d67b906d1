@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
/*
 * Turns the one-argument action handler in HandleActionKt into a function object from an Action to
 * a Unit result or an AndroidError.
 */
package com.dranetec.sdk.android.runtime

import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.types.Action
import com.dranetec.sdk.android.types.AndroidError
import kotlin.jvm.internal.FunctionReferenceImpl

internal object DefaultHandleActionRef :
    (Action) -> Result<Unit, AndroidError>,
    FunctionReferenceImpl(1, HandleActionKt::class.java,"getDefaultHandleAction", "getDefaultHandleAction(Lcom/dranetec/sdk/android/types/Action;)Lcom/dranetec/sdk/android/Result;", 1) {
    /**
     * The Action is forwarded untouched, and the handler's Result is returned as it is.
     */
    override fun invoke(action: Action): Result<Unit, AndroidError> =
        HandleActionKt.getDefaultHandleAction(action)
}
