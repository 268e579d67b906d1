/*
 * Identifiers that tie the core's calls to their answers, the platform's errors, and the values
 * that the platform lookups report.
 */
package com.dranetec.sdk.android.types

import java.nio.ByteBuffer

data class ExternalCallId(val value: String)

data class CallbackId(val value: Long)

/** The id under which the shell answers one effect of the core. */
data class InternalCallId(val value: Long)

typealias AndroidShellStartForegroundServiceInternalCallId = InternalCallId
typealias AndroidShellStopForegroundServiceInternalCallId = InternalCallId

data class PluginId(val value: String)

data class PluginRequest<out T>(val pluginId: PluginId, val params: T)

enum class CallbackExecutionThread { Main, Background }

enum class AndroidSystemApi {
    Continuation, Callback, Plugin, Context, Resources, SensorManager, SystemService
}

sealed class AndroidError {
    data class NullResult(val androidSystemApi: AndroidSystemApi) : AndroidError()
    object InitializationFailed : AndroidError()
    data class PlatformException(val message: String) : AndroidError()
}

data class AndroidPowerManagerStatus(
    val isIgnoringBatteryOptimizations: Boolean,
    val isPowerSaveMode: Boolean,
)

/** A manifest meta-data value, null when the key is absent. */
data class GetManifestMetadataValueResponse<out T>(val value: T?)

/** The last exit that Android recorded for the app: its reason, status and description. */
data class ApplicationExitInfo(
    val reason: HTInt,
    val status: HTInt,
    val description: HTString,
) : HTPrintable {
    override fun byteCount(): Int = reason.byteCount() + status.byteCount() + description.byteCount()

    override fun print(buffer: ByteBuffer) {
        reason.print(buffer)
        status.print(buffer)
        description.print(buffer)
    }
}
