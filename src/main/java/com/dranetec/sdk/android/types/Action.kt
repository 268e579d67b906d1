/*
 * What the shell reports to the SDK core: the answer to an effect under its internal call id, or
 * a change that the platform saw. The last field of an answer is the plugin that gave it, if any.
 */
package com.dranetec.sdk.android.types

import com.dranetec.sdk.android.runtime.DraneTecAppData
import com.dranetec.sdk.android.runtime.HTBatteryStatus

/**
 * Each answer carries the InternalCallId of the effect it answers, so the core can pair them. The
 * On* cases have no id because the platform sends them unasked. The last three cases wrap actions
 * of their own types.
 */
sealed class Action {
    /**
     * This case and the ones down to UnsubscribeFromScreenStatusIntentsCompleted carry no result;
     * their arrival is the acknowledgement.
     */
    data class LocateValueCompleted(val internalCallId: InternalCallId, val pluginId: PluginId?) : Action()
    data class RemoveLocateCallbackCompleted(val internalCallId: InternalCallId, val pluginId: PluginId?) : Action()
    data class RemoveSubscribeToIsAvailableCallbackCompleted(val internalCallId: InternalCallId, val pluginId: PluginId?) : Action()
    data class RemoveSubscribeToIsTrackingCallbackCompleted(val internalCallId: InternalCallId, val pluginId: PluginId?) : Action()
    data class RemoveSubscribeToOrdersCallbackCompleted(val internalCallId: InternalCallId, val pluginId: PluginId?) : Action()
    data class RemoveSubscribeToErrorsCallbackCompleted(val internalCallId: InternalCallId, val pluginId: PluginId?) : Action()
    data class RemoveSubscribeToLocationCallbackCompleted(val internalCallId: InternalCallId, val pluginId: PluginId?) : Action()
    data class SubscribeToIsAvailableValueCompleted(val internalCallId: InternalCallId, val pluginId: PluginId?) : Action()
    data class SubscribeToIsTrackingValueCompleted(val internalCallId: InternalCallId, val pluginId: PluginId?) : Action()
    data class SubscribeToLocationValueCompleted(val internalCallId: InternalCallId, val pluginId: PluginId?) : Action()
    data class SubscribeToOrdersValueCompleted(val internalCallId: InternalCallId, val pluginId: PluginId?) : Action()
    data class SubscribeToErrorsValueCompleted(val internalCallId: InternalCallId, val pluginId: PluginId?) : Action()
    data class SubscribeToBatteryIntentsCompleted(val internalCallId: InternalCallId, val pluginId: PluginId?) : Action()
    data class UnsubscribeFromBatteryIntentsCompleted(val internalCallId: InternalCallId, val pluginId: PluginId?) : Action()
    data class SubscribeToLifecycleEventsCompleted(val internalCallId: InternalCallId, val pluginId: PluginId?) : Action()
    data class UnsubscribeFromLifecycleEventsCompleted(val internalCallId: InternalCallId, val pluginId: PluginId?) : Action()
    data class SubscribeToGPSProviderAvailabilityCompleted(val internalCallId: InternalCallId, val pluginId: PluginId?) : Action()
    data class UnsubscribeFromGPSProviderAvailabilityCompleted(val internalCallId: InternalCallId, val pluginId: PluginId?) : Action()
    data class SubscribeToScreenStatusIntentsCompleted(val internalCallId: InternalCallId, val pluginId: PluginId?) : Action()
    data class UnsubscribeFromScreenStatusIntentsCompleted(val internalCallId: InternalCallId, val pluginId: PluginId?) : Action()
    /**
     * A Success holding null means the key is absent or its value has another type. Failure comes
     * only from the lookup itself, such as an unset Context.
     */
    data class GetManifestMetadataValueIntCompleted(
        val internalCallId: InternalCallId,
        val result: HTResult<Int?, AndroidError>,
        val pluginId: PluginId?,
    ) : Action()
    data class GetManifestMetadataValueFloatCompleted(
        val internalCallId: InternalCallId,
        val result: HTResult<Float?, AndroidError>,
        val pluginId: PluginId?,
    ) : Action()
    data class GetManifestMetadataValueStringCompleted(
        val internalCallId: InternalCallId,
        val result: HTResult<String?, AndroidError>,
        val pluginId: PluginId?,
    ) : Action()
    data class GetManifestMetadataValueBooleanCompleted(
        val internalCallId: InternalCallId,
        val result: HTResult<Boolean?, AndroidError>,
        val pluginId: PluginId?,
    ) : Action()
    /**
     * The result is the raw permission answer, PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1),
     * with no Failure case of its own.
     */
    data class CheckSelfPermissionCompleted(
        val internalCallId: InternalCallId,
        val result: HTInt,
        val pluginId: PluginId?,
    ) : Action()
    /**
     * A set, so each feature name appears once.
     */
    data class GetSystemFeaturesCompleted(
        val internalCallId: InternalCallId,
        val result: HTResult<Set<String>, AndroidError>,
        val pluginId: PluginId?,
    ) : Action()
    /**
     * true when the app is exempt from battery optimizations.
     */
    data class GetPowerManagerStatusCompleted(
        val internalCallId: InternalCallId,
        val result: HTResult<Boolean, AndroidError>,
        val pluginId: PluginId?,
    ) : Action()
    data class CheckGPSProviderAvailabilityCompleted(
        val internalCallId: InternalCallId,
        val result: HTResult<Boolean, AndroidError>,
        val pluginId: PluginId?,
    ) : Action()
    /**
     * level is the raw capacity reading and isCharging the charging state, as getBatteryStatus
     * reads them.
     */
    data class GetBatteryStatusCompleted(
        val internalCallId: InternalCallId,
        val result: HTResult<HTBatteryStatus, AndroidError>,
        val pluginId: PluginId?,
    ) : Action()
    data class GetAppDataCompleted(
        val internalCallId: InternalCallId,
        val result: HTResult<DraneTecAppData, AndroidError>,
        val pluginId: PluginId?,
    ) : Action()
    /**
     * An HTOptional, not an HTResult: there is no Failure case of its own, only Some or None.
     */
    data class GetApplicationExitInfoCompleted(
        val internalCallId: InternalCallId,
        val result: HTOptional<HTPrintable>,
        val pluginId: PluginId?,
    ) : Action()
    data class GetResourceStringCompleted(
        val internalCallId: InternalCallId,
        val result: HTResult<HTString, AndroidError>,
        val pluginId: PluginId?,
    ) : Action()
    /**
     * The result is the drawable's resource id, not the drawable.
     */
    data class GetResourceDrawableCompleted(
        val internalCallId: InternalCallId,
        val result: HTResult<HTInt, AndroidError>,
        val pluginId: PluginId?,
    ) : Action()
    /**
     * Some holds every entry of the earlier SDK's preferences, with each value turned into a
     * string. None means that file has no entries.
     */
    data class GetPreRustSdkStateCompleted(
        val internalCallId: InternalCallId,
        val result: HTOptional<HTMap<HTString, HTString>>,
        val pluginId: PluginId?,
    ) : Action()
    /**
     * Success holding None means there is no token, while Failure means the lookup itself failed.
     */
    data class GetPushTokenCompleted(
        val internalCallId: InternalCallId,
        val result: HTResult<HTOptional<HTString>, AndroidError>,
        val pluginId: PluginId?,
    ) : Action()
    data class SubscribeToActivityCompleted(
        val internalCallId: InternalCallId,
        val result: HTResult<HTUnit, AndroidError>,
        val pluginId: PluginId?,
    ) : Action()
    data class UnsubscribeFromActivityCompleted(
        val internalCallId: InternalCallId,
        val result: HTResult<HTUnit, AndroidError>,
        val pluginId: PluginId?,
    ) : Action()
    /**
     * Carries registerListener's answer, so Success(false) means the sensor would not register.
     */
    data class SubscribeToStepsCompleted(
        val internalCallId: InternalCallId,
        val result: HTResult<HTBoolean, AndroidError>,
        val pluginId: PluginId?,
    ) : Action()
    data class UnsubscribeFromStepsCompleted(
        val internalCallId: InternalCallId,
        val result: HTResult<HTUnit, AndroidError>,
        val pluginId: PluginId?,
    ) : Action()
    /**
     * The activity as a string, turned into HTString by subscribeToActivityMapper.
     */
    data class OnActivityChanged(val result: HTResult<HTString, AndroidError>) : Action()
    /**
     * The step counter's total since the last reboot, not a count since subscribing.
     */
    data class OnStepsEvent(val result: HTResult<HTInt, AndroidError>) : Action()
    /**
     * The raw accuracy int passed to onAccuracyChanged, one of SensorManager's SENSOR_STATUS_*
     * levels.
     */
    data class OnStepsAccuracyChanged(val result: HTResult<HTInt, AndroidError>) : Action()
    /**
     * Re-read on every ACTION_BATTERY_CHANGED, which also fires for changes the status does not
     * hold, so the same values can arrive twice in a row.
     */
    data class OnBatteryStatusChanged(val result: HTResult<HTBatteryStatus, AndroidError>) : Action()
    /**
     * true for ACTION_SCREEN_ON, false otherwise.
     */
    data class OnScreenStatusChanged(val isScreenOn: HTBoolean) : Action()
    /**
     * true when the first activity starts, false when the last started one stops.
     */
    data class OnAppLifecycleChanged(val isInForeground: HTBoolean) : Action()
    /**
     * These last three cases put another subsystem's action inside an Action, so it goes through
     * the same handleAction as the rest.
     */
    data class OnServiceCallbackEvent(val serviceCallbackEvent: ServiceCallbackEvent) : Action()
    data class LocationProviderClient(val locationProviderClientAction: LocationProviderClientAction) : Action()
    data class ForegroundService(val foregroundServiceAction: ForegroundServiceAction) : Action()
}
