/*
 * Checks the basic round trip after startRuntime: an effect emitted on the core is handled by the
 * runtime, and its answer comes back to the core as an action with the same call id. CAMERA is not
 * granted here, so the permission check answers -1, the denied value.
 */
package com.dranetec.sdk.android.runtime

import android.Manifest
import com.dranetec.sdk.android.core.DraneTecCore
import com.dranetec.sdk.android.types.Action
import com.dranetec.sdk.android.types.Effect
import com.dranetec.sdk.android.types.HTInt
import com.dranetec.sdk.android.types.HTString
import com.dranetec.sdk.android.types.InternalCallId
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun anEffectEmittedOnTheCoreIsCarriedOutAndAnsweredToTheCore() {
        startRuntime(RuntimeEnvironment.getApplication())
        DraneTecCore.actions.clear()

        DraneTecCore.emit(Effect.CheckSelfPermission(InternalCallId(1), HTString(Manifest.permission.CAMERA)))

        assertEquals(listOf(Action.CheckSelfPermissionCompleted(InternalCallId(1), HTInt(-1), null)), DraneTecCore.actions)
    }
}
