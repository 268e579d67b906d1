/*
 * What the SDK core asks the shell to do. handleEffect has one branch for each variant and reads
 * the fields named here; an internal call id is the id under which the shell answers.
 */
package com.dranetec.sdk.android.types

/**
 * Being sealed, Effect has exactly the subclasses listed here, so a `when` over it that is used as
 * an expression must name each one, and adding a variant breaks compilation of such a `when` until
 * it gets a branch. The variants come in a few shapes: requests that carry an InternalCallId,
 * results that carry an ExternalCallId, values sent to a CallbackId, and a few with no id of their
 * own.
 */
sealed class Effect {
    /**
     * Wraps the start and stop calls of ForegroundServiceEffect; the internal call id sits inside
     * the nested effect, not on this variant, so code that reads ids must unwrap it first.
     */
    data class ForegroundService(val foregroundServiceEffect: ForegroundServiceEffect) : Effect()
    /**
     * Nests the six location service calls in the same way; each nested variant holds its own
     * InternalCallId and a PluginRequest that names the plugin that must serve it.
     */
    data class LocationProviderClient(
        val locationProviderClientEffect: LocationProviderClientEffect,
    ) : Effect()
    data class GetApplicationExitInfo(
        val getApplicationExitInfoInternalCallId: InternalCallId,
    ) : Effect()
    /**
     * The hTString is the only argument sent with the request, and the answer comes back under
     * checkSelfPermissionInternalCallId.
     */
    data class CheckSelfPermission(
        val checkSelfPermissionInternalCallId: InternalCallId,
        val hTString: HTString,
    ) : Effect()
    /**
     * The four GetManifestMetadataValue variants have the same fields, an id and an HTString key.
     * The expected value type is given only by which variant is sent, so the shell must choose its
     * lookup from the variant, not from any field.
     */
    data class GetManifestMetadataValueInt(
        val androidShellGetManifestMetadataValueIntInternalCallId: InternalCallId,
        val hTString: HTString,
    ) : Effect()
    data class GetManifestMetadataValueFloat(
        val androidShellGetManifestMetadataValueFloatInternalCallId: InternalCallId,
        val hTString: HTString,
    ) : Effect()
    data class GetManifestMetadataValueString(
        val androidShellGetManifestMetadataValueStringInternalCallId: InternalCallId,
        val hTString: HTString,
    ) : Effect()
    data class GetManifestMetadataValueBoolean(
        val androidShellGetManifestMetadataValueBooleanInternalCallId: InternalCallId,
        val hTString: HTString,
    ) : Effect()
    data class GetSystemFeatures(
        val androidShellGetSystemFeaturesInternalCallId: InternalCallId,
    ) : Effect()
    /**
     * Unlike the requests around it, this variant carries no call id, so no answer can be matched
     * back to it; importance is an HTInt, a four-byte signed value.
     */
    data class CreateNotificationChannel(
        val channelId: HTString,
        val channelName: HTString,
        val importance: HTInt,
    ) : Effect()
    /**
     * Subscribe and unsubscribe come as separate variants with separate ids, here and for battery,
     * GPS provider, activity, steps and lifecycle events, so each unsubscribe is its own call with
     * its own answer.
     */
    data class UnsubscribeFromScreenStatusIntents(
        val androidShellUnsubscribeFromScreenStatusIntentsInternalCallId: InternalCallId,
    ) : Effect()
    data class SubscribeToScreenStatusIntents(
        val androidShellSubscribeToScreenStatusIntentsInternalCallId: InternalCallId,
    ) : Effect()
    /**
     * Variants ending in Completed carry an ExternalCallId, a String, instead of an
     * InternalCallId, because they finish a call rather than ask the shell for work. Setters such
     * as this one carry nothing more, while getters such as the next one add the value that was
     * read.
     */
    data class SetAllowMockLocationCompleted(val externalCallId: ExternalCallId) : Effect()
    data class GetAllowMockLocationCompleted(
        val externalCallId: ExternalCallId,
        val hTBoolean: HTBoolean,
    ) : Effect()
    data class GetPowerManagerStatus(
        val androidShellGetPowerManagerStatusInternalCallId: InternalCallId,
    ) : Effect()
    data class CheckGPSProviderAvailability(
        val checkGpsProviderAvailabilityInternalCallId: InternalCallId,
    ) : Effect()
    data class SubscribeToBatteryIntents(
        val androidShellSubscribeToBatteryIntentsInternalCallId: InternalCallId,
    ) : Effect()
    data class UnsubscribeFromBatteryIntents(
        val androidShellUnsubscribeFromBatteryIntentsInternalCallId: InternalCallId,
    ) : Effect()
    data class SubscribeToGPSProviderAvailability(
        val androidShellSubscribeToGpsProviderAvailabilityInternalCallId: InternalCallId,
    ) : Effect()
    data class UnsubscribeFromGPSProviderAvailability(
        val androidShellUnsubscribeFromGpsProviderAvailaibiltyInternalCallId: InternalCallId,
    ) : Effect()
    data class GetBatteryStatus(
        val androidShellGetBatteryStatusInternalCallId: InternalCallId,
    ) : Effect()
    /**
     * The PluginRequest<HTUnit> names a plugin by its PluginId and passes no parameters, since
     * HTUnit is a single object.
     */
    data class GetPushToken(
        val androidShellGetPushTokenInternalCallId: InternalCallId,
        val pluginRequestHTUnit: PluginRequest<HTUnit>,
    ) : Effect()
    /**
     * Carries only an HTString and no id, so no answer is tied to it.
     */
    data class Crash(val hTString: HTString) : Effect()
    data class SetDynamicPublishableKeyCompleted(val externalCallId: ExternalCallId) : Effect()
    data class GetDynamicPublishableKeyCompleted(
        val externalCallId: ExternalCallId,
        val hTString: HTString,
    ) : Effect()
    data class GetResourceString(
        val androidShellGetResourceStringInternalCallId: InternalCallId,
        val hTString: HTString,
    ) : Effect()
    data class GetResourceDrawable(
        val androidShellGetResourceDrawableInternalCallId: InternalCallId,
        val hTString: HTString,
    ) : Effect()
    data class GetPreRustSdkState(
        val androidShellGetPreRustSdkStateInternalCallId: InternalCallId,
    ) : Effect()
    data class UnsubscribeFromActivity(
        val androidShellUnsubscribeFromActivityInternalCallId: InternalCallId,
    ) : Effect()
    /**
     * This is the only subscribe request with a parameter: updatePeriodMillis is a plain Long, not
     * an HT value.
     */
    data class SubscribeToActivity(
        val androidShellSubscribeToActivityInternalCallId: InternalCallId,
        val updatePeriodMillis: Long,
    ) : Effect()
    data class SubscribeToSteps(
        val androidShellSubscribeToStepsInternalCallId: InternalCallId,
    ) : Effect()
    data class UnsubscribeFromSteps(
        val androidShellUnsubscribeFromStepsInternalCallId: InternalCallId,
    ) : Effect()
    data class GetAppData(val androidShellGetAppDataInternalCallId: InternalCallId) : Effect()
    data class SubscribeToLifecycleEvents(
        val androidShellSubscribeToLifecycleEventsInternalCallId: InternalCallId,
    ) : Effect()
    data class UnsubscribeFromLifecycleEvents(
        val androidShellUnsubscribeFromLifecycleEventsInternalCallId: InternalCallId,
    ) : Effect()
    data class SetMetadataCompleted(val externalCallId: ExternalCallId) : Effect()
    data class CancelSubscriptionToIsAvailableCompleted(
        val externalCallId: ExternalCallId,
    ) : Effect()
    data class CancelSubscriptionToIsTrackingCompleted(
        val externalCallId: ExternalCallId,
    ) : Effect()
    data class SetWorkerHandleCompleted(val externalCallId: ExternalCallId) : Effect()
    data class GetWorkerHandleCompleted(
        val externalCallId: ExternalCallId,
        val hTString: HTString,
    ) : Effect()
    /**
     * The failure side is a single DraneTecLocationError: NotRunning, Starting or Timeout.
     */
    data class GetLocationCompleted(
        val externalCallId: ExternalCallId,
        val hTResultDraneTecLocationDraneTecLocationError: HTResult<DraneTecLocation, DraneTecLocationError>,
    ) : Effect()
    /**
     * Metadata values are HTJson, so each entry can be null, a boolean, a Double, a string, or a
     * nested array or object.
     */
    data class GetMetadataCompleted(
        val externalCallId: ExternalCallId,
        val hTMapHTStringHTJson: HTMap<HTString, HTJson>,
    ) : Effect()
    /**
     * LocateValue is the first of six Value variants with the same shape: an internal id, the
     * CallbackId (a Long) of the registered callback, a CallbackExecutionThread of Main or
     * Background, and the value. Its failure side is a set of DraneTecError, so several errors can
     * arrive at once, where GetLocationCompleted has only one.
     */
    data class LocateValue(
        val androidShellLocateValueInternalCallId: InternalCallId,
        val callbackId: CallbackId,
        val callbackExecutionThread: CallbackExecutionThread,
        val hTResultDraneTecLocationHTSetDraneTecError: HTResult<DraneTecLocation, HTSet<DraneTecError>>,
    ) : Effect()
    /**
     * An HTSet holds each error at most once.
     */
    data class GetErrorsCompleted(
        val externalCallId: ExternalCallId,
        val hTSetDraneTecError: HTSet<DraneTecError>,
    ) : Effect()
    data class GetIsAvailableCompleted(
        val externalCallId: ExternalCallId,
        val hTBoolean: HTBoolean,
    ) : Effect()
    data class GetIsTrackingCompleted(
        val externalCallId: ExternalCallId,
        val hTBoolean: HTBoolean,
    ) : Effect()
    data class SetIsAvailableCompleted(val externalCallId: ExternalCallId) : Effect()
    data class SubscribeToIsAvailableCompleted(val externalCallId: ExternalCallId) : Effect()
    data class SubscribeToIsAvailableValue(
        val androidShellSubscribeToIsAvailableValueInternalCallId: InternalCallId,
        val callbackId: CallbackId,
        val callbackExecutionThread: CallbackExecutionThread,
        val hTBoolean: HTBoolean,
    ) : Effect()
    data class GetNameCompleted(
        val externalCallId: ExternalCallId,
        val hTString: HTString,
    ) : Effect()
    data class SetNameCompleted(val externalCallId: ExternalCallId) : Effect()
    data class SetIsTrackingCompleted(val externalCallId: ExternalCallId) : Effect()
    data class SubscribeToIsTrackingValue(
        val androidShellSubscribeToIsTrackingValueInternalCallId: InternalCallId,
        val callbackId: CallbackId,
        val callbackExecutionThread: CallbackExecutionThread,
        val hTBoolean: HTBoolean,
    ) : Effect()
    data class SubscribeToIsTrackingCompleted(val externalCallId: ExternalCallId) : Effect()
    data class CancelLocateCompleted(val externalCallId: ExternalCallId) : Effect()
    data class SubscribeToLocationValue(
        val androidShellSubscribeToLocationValueInternalCallId: InternalCallId,
        val callbackId: CallbackId,
        val callbackExecutionThread: CallbackExecutionThread,
        val hTResultDraneTecLocationDraneTecLocationError: HTResult<DraneTecLocation, DraneTecLocationError>,
    ) : Effect()
    data class CancelSubscriptionToLocationCompleted(val externalCallId: ExternalCallId) : Effect()
    data class CancelSubscriptionToErrorsCompleted(val externalCallId: ExternalCallId) : Effect()
    /**
     * Orders travel as an HTList, which keeps their order and any repeats, while errors travel as
     * sets.
     */
    data class GetOrdersCompleted(
        val externalCallId: ExternalCallId,
        val hTListDraneTecOrder: HTList<DraneTecOrder>,
    ) : Effect()
    data class CancelSubscriptionToOrdersCompleted(val externalCallId: ExternalCallId) : Effect()
    data class GetDeviceIDCompleted(
        val externalCallId: ExternalCallId,
        val deviceIdString: HTString,
    ) : Effect()
    data class SubscribeToOrdersValue(
        val androidShellSubscribeToOrdersValueInternalCallId: InternalCallId,
        val callbackId: CallbackId,
        val callbackExecutionThread: CallbackExecutionThread,
        val hTListDraneTecOrder: HTList<DraneTecOrder>,
    ) : Effect()
    data class SubscribeToLocationCompleted(val externalCallId: ExternalCallId) : Effect()
    data class SubscribeToErrorsValue(
        val androidShellSubscribeToErrorsValueInternalCallId: InternalCallId,
        val callbackId: CallbackId,
        val callbackExecutionThread: CallbackExecutionThread,
        val hTSetDraneTecError: HTSet<DraneTecError>,
    ) : Effect()
    data class SubscribeToErrorsCompleted(val externalCallId: ExternalCallId) : Effect()
    /**
     * Each Remove...Callback variant names by its CallbackId the callback to remove. There are six
     * of them, one for each kind of Value variant.
     */
    data class RemoveLocateCallback(
        val androidShellRemoveLocateCallbackInternalCallId: InternalCallId,
        val callbackId: CallbackId,
    ) : Effect()
    data class RemoveSubscribeToIsAvailableCallback(
        val androidShellRemoveSubscribeToIsAvailableCallbackInternalCallId: InternalCallId,
        val callbackId: CallbackId,
    ) : Effect()
    data class RemoveSubscribeToIsTrackingCallback(
        val androidShellRemoveSubscribeToIsTrackingCallbackInternalCallId: InternalCallId,
        val callbackId: CallbackId,
    ) : Effect()
    data class RemoveSubscribeToOrdersCallback(
        val androidShellRemoveSubscribeToOrdersCallbackInternalCallId: InternalCallId,
        val callbackId: CallbackId,
    ) : Effect()
    data class SubscribeToOrdersCompleted(val externalCallId: ExternalCallId) : Effect()
    data class RemoveSubscribeToErrorsCallback(
        val androidShellRemoveSubscribeToErrorsCallbackInternalCallId: InternalCallId,
        val callbackId: CallbackId,
    ) : Effect()
    data class RemoveSubscribeToLocationCallback(
        val androidShellRemoveSubscribeToLocationCallbackInternalCallId: InternalCallId,
        val callbackId: CallbackId,
    ) : Effect()
    data class LocateCompleted(val externalCallId: ExternalCallId) : Effect()
    /**
     * Returns only a DraneTecLocation or a DraneTecLocationError. The next variant instead returns
     * a DraneTecLocationWithDeviation: the geotag with its Json data, the expected location and a
     * Float deviation.
     */
    data class AddGeotagCompleted(
        val externalCallId: ExternalCallId,
        val hTResultDraneTecLocationDraneTecLocationError: HTResult<DraneTecLocation, DraneTecLocationError>,
    ) : Effect()
    data class AddGeotagExpectedLocationCompleted(
        val externalCallId: ExternalCallId,
        val hTResultDraneTecLocationWithDeviationDraneTecLocationError: HTResult<DraneTecLocationWithDeviation, DraneTecLocationError>,
    ) : Effect()
}
