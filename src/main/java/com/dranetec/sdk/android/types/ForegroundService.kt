/*
 * The core's calls to start and stop the foreground service, and the service's confirmations.
 */
package com.dranetec.sdk.android.types

import android.content.pm.ServiceInfo

/**
 * The test shows where each field goes: title and text become the notification's title and text
 * extras, and channelId becomes its channel.
 */
data class ForegroundNotificationParams(val channelId: HTString, val title: HTString, val text: HTString)

/**
 * serviceInfoType is the platform constant that the service runs under, and Location is the only
 * type.
 */
enum class ForegroundServiceType(val serviceInfoType: Int) {
    Location(ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
}

sealed class ForegroundServiceEffect {
    data class StartService(
        val androidShellStartForegroundServiceInternalCallId: AndroidShellStartForegroundServiceInternalCallId,
        val foregroundNotificationParams: HTOptional<ForegroundNotificationParams>,
        val foregroundServiceType: ForegroundServiceType,
    ) : ForegroundServiceEffect()
    /**
     * Every field is optional; the test stops the service with None, None and a Kotlin null for
     * hTBoolean.
     */
    data class StopService(
        val androidShellStopForegroundServiceInternalCallId: AndroidShellStopForegroundServiceInternalCallId,
        val foregroundNotificationParams: HTOptional<ForegroundNotificationParams>,
        val foregroundServiceType: HTOptional<ForegroundServiceType>,
        val hTBoolean: HTBoolean?,
    ) : ForegroundServiceEffect()
}

sealed class ForegroundServiceAction {
    data class StartServiceCompleted(
        val internalCallId: AndroidShellStartForegroundServiceInternalCallId,
        val result: HTResult<Unit, AndroidError>,
        val pluginId: PluginId?,
    ) : ForegroundServiceAction()
    /**
     * Carries no result, unlike StartServiceCompleted, whose failure side is an AndroidError; both
     * answer under the id of their request.
     */
    data class StopServiceCompleted(
        val internalCallId: AndroidShellStopForegroundServiceInternalCallId,
        val pluginId: PluginId?,
    ) : ForegroundServiceAction()
}
