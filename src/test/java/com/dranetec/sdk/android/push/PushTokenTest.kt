/*
 * Checks the push-token effect against the service that startRuntime registers under
 * PUSH_SERVICE_PLUGIN_ID. Two calls must each get a completed action with their own call id and
 * the same token. A request naming any other plugin gets no action at all. Answers are read right
 * after emit, without idling a looper.
 */
package com.dranetec.sdk.android.push

import com.dranetec.sdk.android.core.DraneTecCore
import com.dranetec.sdk.android.runtime.PUSH_SERVICE_PLUGIN_ID
import com.dranetec.sdk.android.runtime.startRuntime
import com.dranetec.sdk.android.types.Action
import com.dranetec.sdk.android.types.Effect
import com.dranetec.sdk.android.types.HTOptional
import com.dranetec.sdk.android.types.HTResult
import com.dranetec.sdk.android.types.HTUnit
import com.dranetec.sdk.android.types.InternalCallId
import com.dranetec.sdk.android.types.PluginId
import com.dranetec.sdk.android.types.PluginRequest
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PushTokenTest {
    private val plugin = PUSH_SERVICE_PLUGIN_ID

    @Before
    fun start() {
        startRuntime(RuntimeEnvironment.getApplication())
        DraneTecCore.actions.clear()
    }

    private fun getPushToken(call: Long, pluginId: PluginId) =
        DraneTecCore.emit(Effect.GetPushToken(InternalCallId(call), PluginRequest(pluginId, HTUnit)))

    @Test
    fun theServiceThatTheStartRegistersAnswersWithTheSameTokenEachTime() {
        getPushToken(1, plugin)
        getPushToken(2, plugin)
        // The destructuring throws if fewer than two actions came back. The token taken from the
        // first answer then serves as the expected value for both calls, so a token that changed
        // between calls fails the check.
        val (first, second) = DraneTecCore.actions.map { it as Action.GetPushTokenCompleted }
        val token = ((first.result as HTResult.Success).success as HTOptional.Some).value
        fun answer(call: Long) =
            Action.GetPushTokenCompleted(InternalCallId(call), HTResult.Success(HTOptional.Some(token)), plugin)
        assertEquals(listOf(answer(1), answer(2)), listOf(first, second))
    }

    @Test
    fun anUnknownPluginSendsNothing() {
        // The location service answers an unknown plugin with a failure, but here no action must
        // come back at all.
        getPushToken(3, PluginId("unknown"))
        assertEquals(emptyList<Action>(), DraneTecCore.actions)
    }
}
