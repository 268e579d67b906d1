/*
 * STAND-IN for the SDK core, the native state machine that is not part of this project and can't
 * be had here. It decides and answers nothing: it keeps each Action that the shell hands it, in
 * order, and passes each Effect that its caller emits to the shell that connected to it.
 */
package com.dranetec.sdk.android.core

import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.types.Action
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.Effect
import java.util.concurrent.CopyOnWriteArrayList

object DraneTecCore {
    /** Every Action received, oldest first. */
    val actions: MutableList<Action> = CopyOnWriteArrayList()

    @Volatile
    private var effectHandler: (Effect) -> Unit = {}

    fun connect(effectHandler: (Effect) -> Unit) {
        this.effectHandler = effectHandler
    }

    fun handleAction(action: Action): Result<Unit, AndroidError> {
        actions.add(action)
        return Result.Success(Unit)
    }

    fun emit(effect: Effect) = effectHandler(effect)
}
