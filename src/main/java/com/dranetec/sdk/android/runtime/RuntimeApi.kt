/*
 * Runs the platform side of effects emitted by the SDK core on Android and reports each outcome
 * back to the core as an Action. handleEffect switches on the Effect subtype and follows one of
 * four paths. It calls a platform helper and sends a *Completed action tagged with the effect's
 * internal call id. It starts an asynchronous platform call whose callback sends that action
 * later. It resumes a waiting public API call through the continuation map for its externalCallId.
 * Or it delivers a value to a registered user callback and then acknowledges it. Every helper
 * takes its collaborators as function parameters with defaults, so the same flow can run against
 * substitutes.
 */
package com.dranetec.sdk.android.runtime

import android.hardware.SensorEvent
import android.os.Looper
import com.dranetec.sdk.android.DraneTec
import com.dranetec.sdk.android.Json
import com.dranetec.sdk.android.toPublicType
import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.toSdkResult
import com.dranetec.sdk.android.toDraneTec_Error
import com.dranetec.sdk.android.toDraneTec_LocationError
import com.dranetec.sdk.android.activity.ActivityService
import com.dranetec.sdk.android.api.stopForegroundService
import com.dranetec.sdk.android.broadcastreceiver.startLocationProviderBroadcastReceiver
import com.dranetec.sdk.android.broadcastreceiver.stopLocationProviderBroadcastReceiver
import com.dranetec.sdk.android.logging.Logger
import com.dranetec.sdk.android.push.PushService
import com.dranetec.sdk.android.runtime.migration.getPreRustSdkState
import com.dranetec.sdk.android.types.Action
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.AndroidShellStartForegroundServiceInternalCallId
import com.dranetec.sdk.android.types.AndroidShellStopForegroundServiceInternalCallId
import com.dranetec.sdk.android.types.AndroidSystemApi
import com.dranetec.sdk.android.types.ApplicationExitInfo
import com.dranetec.sdk.android.types.CallbackId
import com.dranetec.sdk.android.types.Effect
import com.dranetec.sdk.android.types.ExternalCallId
import com.dranetec.sdk.android.types.ForegroundNotificationParams
import com.dranetec.sdk.android.types.ForegroundServiceAction
import com.dranetec.sdk.android.types.ForegroundServiceEffect
import com.dranetec.sdk.android.types.ForegroundServiceType
import com.dranetec.sdk.android.types.toHtResult
import com.dranetec.sdk.android.types.toResult
import com.dranetec.sdk.android.types.toLocationRequest
import com.dranetec.sdk.android.types.toCurrentLocationRequest
import com.dranetec.sdk.android.types.toLastLocationRequest
import com.dranetec.sdk.android.types.HTBoolean
import com.dranetec.sdk.android.types.HTInt
import com.dranetec.sdk.android.types.HTOptional
import com.dranetec.sdk.android.types.HTPrintable
import com.dranetec.sdk.android.types.HTResult
import com.dranetec.sdk.android.types.HTSet
import com.dranetec.sdk.android.types.HTString
import com.dranetec.sdk.android.types.DraneTecError
import com.dranetec.sdk.android.types.LocationProviderClientAction
import com.dranetec.sdk.android.types.LocationProviderClientEffect
import com.dranetec.sdk.android.util.getAsResult
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Dispatches one Effect to the code that carries it out. Callers normally pass only effect,
 * because every other parameter defaults to the process-wide registry or platform function. The
 * continuation and callback maps are passed as suppliers and are only invoked inside the branch
 * that needs them, so each branch reads whatever map the supplier returns when the effect arrives.
 * The same handleAction is threaded into the nested helpers, so a substitute passed here also
 * receives the completions they send.
 */
internal fun handleEffect(
    effect: Effect,
    addGeotagContinuations: () -> AndroidExternalCallIdToContinuationMap<Result<DraneTec.Location, DraneTec.LocationError>> =
        ::getAddGeotagContinuations,
    addGeotagWithExpectedLocationContinuations: () -> AndroidExternalCallIdToContinuationMap<Result<DraneTec.GeotagWithDeviation, DraneTec.LocationError>> =
        ::getAddGeotagExpectedLocationContinuations,
    availableLocationServices: () -> AndroidAvailableLocationServices =
        { AndroidAvailableLocationServices },
    callbackExecutionCoroutineDispatchers: () -> AndroidCallbackExecutionCoroutineDispatchers =
        { AndroidCallbackExecutionCoroutineDispatchers.instance },
    cancelLocateCallbacks: () -> Result<MutableMap<CallbackId, (Result<DraneTec.Location, Set<DraneTec.Error>>) -> Unit>, AndroidError> =
        ::getLocateCallbacks,
    cancelLocateContinuations: () -> AndroidExternalCallIdToContinuationMap<Unit> =
        ::getCancelLocateContinuations,
    cancelSubscriptionToErrorsContinuations: () -> AndroidExternalCallIdToContinuationMap<Unit> =
        ::getCancelSubscriptionToErrorsContinuations,
    cancelSubscriptionToIsAvailableContinuations: () -> AndroidExternalCallIdToContinuationMap<Unit> =
        ::getCancelSubscriptionToIsAvailableContinuations,
    cancelSubscriptionToIsTrackingContinuations: () -> AndroidExternalCallIdToContinuationMap<Unit> =
        ::getCancelSubscriptionToIsTrackingContinuations,
    cancelSubscriptionToLocationContinuations: () -> AndroidExternalCallIdToContinuationMap<Unit> =
        ::getCancelSubscriptionToLocationContinuations,
    cancelSubscriptionToOrdersContinuations: () -> AndroidExternalCallIdToContinuationMap<Unit> =
        ::getCancelSubscriptionToOrdersContinuations,
    checkSelfPermission: (String) -> Result<Int, AndroidError> = ::checkSelfPermission,
    getAllowMockLocationContinuations: () -> AndroidExternalCallIdToContinuationMap<Boolean> =
        ::getAllowMockLocationContinuations,
    getErrorsContinuations: () -> AndroidExternalCallIdToContinuationMap<HTSet<DraneTecError>> =
        ::getGetErrorsContinuations,
    getDeviceIDContinuations: () -> AndroidExternalCallIdToContinuationMap<String> =
        ::getDeviceIDContinuations,
    getDynamicPublishableKeyContinuations: () -> AndroidExternalCallIdToContinuationMap<String?> =
        ::getGetDynamicPublishableKeyContinuations,
    getHistoricalProcessExitReasons: () -> Result<ApplicationExitInfo?, AndroidError> =
        ::getHistoricalProcessExitReasons,
    getIsAvailableContinuations: () -> AndroidExternalCallIdToContinuationMap<Boolean> =
        ::getGetIsAvailableContinuations,
    getIsTrackingContinuations: () -> AndroidExternalCallIdToContinuationMap<Boolean> =
        ::getGetIsTrackingContinuations,
    getLocationContinuations: () -> AndroidExternalCallIdToContinuationMap<Result<DraneTec.Location, DraneTec.LocationError>> =
        ::getGetLocationContinuations,
    getManifestMetadataValueBoolean: (HTString) -> Result<Boolean?, AndroidError> = ::getManifestMetadataValueBoolean,
    getManifestMetadataValueFloat: (HTString) -> Result<Float?, AndroidError> = ::getManifestMetadataValueFloat,
    getManifestMetadataValueInt: (HTString) -> Result<Int?, AndroidError> = ::getManifestMetadataValueInt,
    getManifestMetadataValueString: (HTString) -> Result<String?, AndroidError> = ::getManifestMetadataValueString,
    getMetadataContinuations: () -> AndroidExternalCallIdToContinuationMap<Json.Object> =
        ::getGetMetadataContinuations,
    getNameContinuations: () -> AndroidExternalCallIdToContinuationMap<String?> =
        ::getGetNameContinuations,
    getOrdersContinuations: () -> AndroidExternalCallIdToContinuationMap<DraneTec.OrdersMap> =
        ::getGetOrdersContinuations,
    getPowerManagerStatus: () -> Result<Boolean, AndroidError> = ::getPowerManagerStatus,
    getWorkerHandleContinuations: () -> AndroidExternalCallIdToContinuationMap<String?> =
        ::getGetWorkerHandleContinuations,
    handleAction: (Action) -> Result<Unit, AndroidError> = ::handleAction,
    isGpsProviderEnabled: () -> Result<Boolean, AndroidError> = ::isGpsProviderEnabled,
    locateCallbacks: () -> Result<MutableMap<CallbackId, (Result<DraneTec.Location, Set<DraneTec.Error>>) -> Unit>, AndroidError> =
        ::getLocateCallbacks,
    locateContinuations: () -> AndroidExternalCallIdToContinuationMap<Unit> =
        ::getLocateContinuations,
    logger: Logger = defaultLogger,
    setAllowMockLocationContinuations: () -> AndroidExternalCallIdToContinuationMap<Unit> =
        ::getSetAllowMockLocationContinuations,
    setDynamicPublishableKeyContinuations: () -> AndroidExternalCallIdToContinuationMap<Unit> =
        ::getSetDynamicPublishableKeyContinuations,
    setIsAvailableContinuations: () -> AndroidExternalCallIdToContinuationMap<Unit> =
        ::getSetIsAvailableContinuations,
    setIsTrackingContinuations: () -> AndroidExternalCallIdToContinuationMap<Unit> =
        ::getSetIsTrackingContinuations,
    setMetadataContinuations: () -> AndroidExternalCallIdToContinuationMap<Unit> =
        ::getSetMetadataContinuations,
    setNameContinuations: () -> AndroidExternalCallIdToContinuationMap<Unit> =
        ::getSetNameContinuations,
    setWorkerHandleContinuations: () -> AndroidExternalCallIdToContinuationMap<Unit> =
        ::getSetWorkerHandleContinuations,
    startLocationProviderBroadcastReceiver: () -> Result<Unit, AndroidError> =
        ::startLocationProviderBroadcastReceiver,
    stopLocationProviderBroadcastReceiver: () -> Result<Unit, AndroidError> =
        ::stopLocationProviderBroadcastReceiver,
    subscribeToErrorsCallbacks: () -> Result<MutableMap<CallbackId, (Set<DraneTec.Error>) -> Unit>, AndroidError> =
        ::getSubscribeToErrorsCallbacks,
    subscribeToErrorsContinuations: () -> AndroidExternalCallIdToContinuationMap<Unit> =
        ::getSubscribeToErrorsContinuations,
    subscribeToIsAvailableCallbacks: () -> Result<MutableMap<CallbackId, (Boolean) -> Unit>, AndroidError> =
        ::getSubscribeToIsAvailableCallbacks,
    subscribeToIsAvailableContinuations: () -> AndroidExternalCallIdToContinuationMap<Unit> =
        ::getSubscribeToIsAvailableContinuations,
    subscribeToIsTrackingCallbacks: () -> Result<MutableMap<CallbackId, (Boolean) -> Unit>, AndroidError> =
        ::getSubscribeToIsTrackingCallbacks,
    subscribeToIsTrackingContinuations: () -> AndroidExternalCallIdToContinuationMap<Unit> =
        ::getSubscribeToIsTrackingContinuations,
    subscribeToLocationCallbacks: () -> Result<MutableMap<CallbackId, (Result<DraneTec.Location, DraneTec.LocationError>) -> Unit>, AndroidError> =
        ::getSubscribeToLocationCallbacks,
    subscribeToLocationContinuations: () -> AndroidExternalCallIdToContinuationMap<Unit> =
        ::getSubscribeToLocationContinuations,
    subscribeToOrdersCallbacks: () -> Result<MutableMap<CallbackId, (DraneTec.OrdersMap) -> Unit>, AndroidError> =
        ::getSubscribeToOrdersCallbacks,
    subscribeToOrdersContinuations: () -> AndroidExternalCallIdToContinuationMap<Unit> =
        ::getSubscribeToOrdersContinuations
) {
    // The branches fall into a few shapes. Query branches send a *Completed action with the
    // internal call id from the effect. *Completed branches hand a value to
    // invokeExternalCallContinuation with the matching continuation map. *Value branches go
    // through invokeCallback and then acknowledge. Remove*Callback branches drop a user callback
    // by CallbackId.
    when (effect) {
        is Effect.ForegroundService -> {
            // Foreground service effects use their own helper's default collaborators, not the
            // ones injected into handleEffect.
            handleForegroundServiceEffect(effect.foregroundServiceEffect)
        }

        is Effect.LocationProviderClient -> {
            // The injected handleAction and location service supplier are forwarded, so every
            // location provider completion goes through the same action sink as the rest of this
            // dispatcher.
            handleLocationProviderEffect(
                effect.locationProviderClientEffect,
                handleAction,
                availableLocationServices
            )
        }

        is Effect.GetApplicationExitInfo -> {
            // Reports the process exit reason from getHistoricalProcessExitReasons; the helper
            // sends an action only when that lookup succeeds.
            getApplicationExitInfo(effect, getHistoricalProcessExitReasons, handleAction)
        }

        is Effect.CheckSelfPermission -> {
            // The permission name is taken from the effect's HTString. The helper sends its
            // completion only when the platform check itself succeeds.
            checkSelfPermission(effect, checkSelfPermission, handleAction)
        }

        is Effect.GetManifestMetadataValueInt -> {
            // The lookup Result is sent whatever its outcome, because toHtResult carries an
            // AndroidError across as a failure instead of dropping it. The trailing null fills the
            // same slot that GetPushTokenCompleted fills with a pluginId.
            val result = getManifestMetadataValueInt(effect.hTString)
            handleAction(
                Action.GetManifestMetadataValueIntCompleted(
                    effect.androidShellGetManifestMetadataValueIntInternalCallId,
                    result.toHtResult(),
                    null
                )
            )
        }

        is Effect.GetManifestMetadataValueFloat -> {
            // Same shape as the Int lookup. A Success may hold null, as Result<Float?,
            // AndroidError> allows, and it reaches the core that way.
            val result = getManifestMetadataValueFloat(effect.hTString)
            handleAction(
                Action.GetManifestMetadataValueFloatCompleted(
                    effect.androidShellGetManifestMetadataValueFloatInternalCallId,
                    result.toHtResult(),
                    null
                )
            )
        }

        is Effect.GetManifestMetadataValueString -> {
            // String variant of the manifest lookup: a nullable success and any failure both reach
            // the core through toHtResult.
            val result = getManifestMetadataValueString(effect.hTString)
            handleAction(
                Action.GetManifestMetadataValueStringCompleted(
                    effect.androidShellGetManifestMetadataValueStringInternalCallId,
                    result.toHtResult(),
                    null
                )
            )
        }

        is Effect.GetManifestMetadataValueBoolean -> {
            // Boolean variant. Each of the four manifest branches answers with its own Completed
            // action type and its own internal call id field, so they cannot be mixed up in the
            // core.
            val result = getManifestMetadataValueBoolean(effect.hTString)
            handleAction(
                Action.GetManifestMetadataValueBooleanCompleted(
                    effect.androidShellGetManifestMetadataValueBooleanInternalCallId,
                    result.toHtResult(),
                    null
                )
            )
        }

        is Effect.GetSystemFeatures -> {
            // Sends the platform feature set, or the error that prevented reading it, back in one
            // action.
            getSystemFeatures(effect)
        }

        is Effect.CreateNotificationChannel -> {
            // Delegated as a whole; this branch sends no action of its own.
            createNotificationChannel(effect)
        }

        is Effect.UnsubscribeFromScreenStatusIntents -> {
            // The helper sends UnsubscribeFromScreenStatusIntentsCompleted only if stopping the
            // receiver returns Success.
            stopScreenStatusBroadcastReceiver(effect)
        }

        is Effect.SubscribeToScreenStatusIntents -> {
            // The helper sends SubscribeToScreenStatusIntentsCompleted only if starting the
            // receiver returns Success.
            startScreenStatusBroadcastReceiver(effect)
        }

        is Effect.SetAllowMockLocationCompleted -> {
            // A setter completion carries no data, so the continuation receives Unit.
            invokeExternalCallContinuation(
                setAllowMockLocationContinuations,
                effect.externalCallId,
                Unit
            )
        }

        is Effect.GetAllowMockLocationCompleted -> {
            // The HTBoolean is unwrapped to a plain Boolean, because the continuation map for this
            // call is typed with Boolean.
            invokeExternalCallContinuation(
                getAllowMockLocationContinuations,
                effect.externalCallId,
                effect.hTBoolean.value
            )
        }

        is Effect.GetPowerManagerStatus -> {
            // The injected getPowerManagerStatus is passed on explicitly, because the helper's own
            // parameter has no default.
            getPowerManagerStatus(effect, getPowerManagerStatus, handleAction)
        }

        is Effect.CheckGPSProviderAvailability -> {
            // The result of isGpsProviderEnabled is sent whatever its outcome, failure included.
            checkGPSProviderStatus(effect, isGpsProviderEnabled, handleAction)
        }

        is Effect.SubscribeToBatteryIntents -> {
            // Starts the battery broadcast receiver and acknowledges only when the start succeeds.
            startBatteryBroadcastReceiver(effect)
        }

        is Effect.UnsubscribeFromBatteryIntents -> {
            // Stops the battery receiver; a failed stop sends no completion.
            stopBatteryBroadcastReceiver(effect)
        }

        is Effect.SubscribeToGPSProviderAvailability -> {
            // The injected receiver starter is forwarded so the GPS availability subscription uses
            // the same dependency as handleEffect.
            startLocationProviderStateBroadcastReceiver(
                effect,
                handleAction,
                startLocationProviderBroadcastReceiver
            )
        }

        is Effect.UnsubscribeFromGPSProviderAvailability -> {
            // Mirror of the subscribe branch: the completion depends on
            // stopLocationProviderBroadcastReceiver returning Success.
            stopLocationProviderStateBroadcastReceiver(
                effect,
                handleAction,
                stopLocationProviderBroadcastReceiver
            )
        }

        is Effect.GetBatteryStatus -> {
            // Battery status is read on the spot, and its Result is always reported, success or
            // failure.
            getBatteryStatus(effect)
        }

        is Effect.GetPushToken -> {
            // The push token is fetched asynchronously; its completion is sent from the push
            // service's callback, not from this branch.
            getPushToken(effect)
        }

        is Effect.Crash -> {
            // The Throwable propagates out of handleEffect to its caller, since nothing in this
            // function catches it. Its message is the effect's string.
            throw Throwable(effect.hTString.value)
        }

        is Effect.SetDynamicPublishableKeyCompleted -> {
            // Unit resumes the caller that set the dynamic publishable key.
            invokeExternalCallContinuation(
                setDynamicPublishableKeyContinuations,
                effect.externalCallId,
                Unit
            )
        }

        is Effect.GetDynamicPublishableKeyCompleted -> {
            // The continuation map is typed String?, and the HTString's value is handed over as it
            // is.
            invokeExternalCallContinuation(
                getDynamicPublishableKeyContinuations,
                effect.externalCallId,
                effect.hTString.value
            )
        }

        is Effect.GetResourceString -> {
            // Resource string lookup is left entirely to handleGetResourceString, including any
            // reply to the core.
            handleGetResourceString(effect)
        }

        is Effect.GetResourceDrawable -> {
            // Drawable lookup is left to handleGetResourceDrawable, which receives the whole
            // effect.
            handleGetResourceDrawable(effect)
        }

        is Effect.GetPreRustSdkState -> {
            // Only the internal call id is passed on. The migration helper must report back under
            // that id, since this branch sends nothing.
            getPreRustSdkState(effect.androidShellGetPreRustSdkStateInternalCallId)
        }

        is Effect.UnsubscribeFromActivity -> {
            // Detaches from the activity service; nothing happens here if that service is null.
            unsubscribeFromActivity(effect)
        }

        is Effect.SubscribeToActivity -> {
            // Attaches to the activity service. The subscription sends one action per change and
            // one completion.
            subscribeToActivity(effect)
        }

        is Effect.SubscribeToSteps -> {
            // Step counting needs three callbacks: events, accuracy changes and a one-time
            // completion. The helper builds all three.
            handleSubscribeToSteps(effect)
        }

        is Effect.UnsubscribeFromSteps -> {
            // The steps unsubscription reports its outcome through a single callback.
            handleUnsubscribeFromSteps(effect)
        }

        is Effect.GetAppData -> {
            // App data is read synchronously and always reported, failure included.
            getAppData(effect)
        }

        is Effect.SubscribeToLifecycleEvents -> {
            // The lifecycle subscription is launched on the main-thread dispatcher by the helper.
            subscribeToLifecycleEvents(effect)
        }

        is Effect.UnsubscribeFromLifecycleEvents -> {
            // The lifecycle unsubscription is launched on the main-thread dispatcher; this branch
            // does not wait for it to finish.
            unsubscribeFromLifecycleEvents(effect)
        }

        is Effect.SetMetadataCompleted -> {
            // Resumes the setMetadata caller with Unit once the core has applied the metadata.
            invokeExternalCallContinuation(
                setMetadataContinuations,
                effect.externalCallId,
                Unit
            )
        }

        is Effect.CancelSubscriptionToIsAvailableCompleted -> {
            // Cancel-subscription completions carry no payload; they only release the suspended
            // caller.
            invokeExternalCallContinuation(
                cancelSubscriptionToIsAvailableContinuations,
                effect.externalCallId,
                Unit
            )
        }

        is Effect.CancelSubscriptionToIsTrackingCompleted -> {
            // Same as the availability cancel branch, but it uses the map for cancelled
            // is-tracking subscriptions.
            invokeExternalCallContinuation(
                cancelSubscriptionToIsTrackingContinuations,
                effect.externalCallId,
                Unit
            )
        }

        is Effect.SetWorkerHandleCompleted -> {
            // Resumes the worker handle setter with Unit.
            invokeExternalCallContinuation(
                setWorkerHandleContinuations,
                effect.externalCallId,
                Unit
            )
        }

        is Effect.GetWorkerHandleCompleted -> {
            // The worker handle getter resumes with the HTString's value, matching its String?
            // continuation.
            invokeExternalCallContinuation(
                getWorkerHandleContinuations,
                effect.externalCallId,
                effect.hTString.value
            )
        }

        is Effect.GetLocationCompleted -> {
            // Converts the core's HTResult to the public Result. A success keeps only latitude and
            // longitude, so a core location (1.5, 2.5) reaches the caller as
            // DraneTec.Location(1.5, 2.5). A failure becomes a DraneTec.LocationError through
            // toDraneTec_LocationError.
            invokeExternalCallContinuation(
                getLocationContinuations,
                effect.externalCallId,
                effect.hTResultDraneTecLocationDraneTecLocationError
                    .toResult()
                    .map {
                        // Named arguments keep latitude and longitude from being swapped when the
                        // public Location is built.
                        DraneTec.Location(
                            latitude = it.latitude,
                            longitude = it.longitude
                        )
                    }
                    .mapFailure {
                        // The error is converted before the continuation sees it, so callers only
                        // ever get the public error type.
                        it.toDraneTec_LocationError()
                    })
        }

        is Effect.GetMetadataCompleted -> {
            // Builds the public Json.Object by unwrapping each HTString key to a String and
            // converting each value with toPublicType. For example, a key HTString("a") becomes
            // "a". If two keys unwrap to the same String, toMap keeps the last pair.
            invokeExternalCallContinuation(
                getMetadataContinuations,
                effect.externalCallId,
                Json.Object(
                    effect.hTMapHTStringHTJson.value
                        .map { it.key.value to it.value.toPublicType() }
                        .toMap()
                )
            )
        }

        is Effect.LocateValue -> {
            // A Locate value goes to the user callback registered under effect.callbackId in the
            // locateCallbacks map. It runs on the thread chosen by effect.callbackExecutionThread,
            // through the dispatchers supplier. The trailing lambda is handed to invokeCallback
            // and is the only place that sends LocateValueCompleted.
            invokeCallback(
                effect.callbackId,
                effect.hTResultDraneTecLocationHTSetDraneTecError.let {
                    // Locate errors arrive as a set, unlike location subscriptions, which carry a
                    // single LocationError.
                    when (it) {
                        is HTResult.Failure -> {
                            // Each core error maps to a public DraneTec.Error, and toSet then
                            // merges duplicates. For example, two distinct core errors that map to
                            // the same public error yield a set of one.
                            Result.Failure(it.failure.value.map { error ->
                                error.toDraneTec_Error()
                            }.toSet())
                        }

                        is HTResult.Success -> {
                            // Only the coordinates are carried into the public Location; no other
                            // part of the core's success value is used.
                            Result.Success(
                                DraneTec.Location(
                                    it.success.latitude,
                                    it.success.longitude
                                )
                            )
                        }
                    }
                },
                effect.callbackExecutionThread,
                locateCallbacks,
                callbackExecutionCoroutineDispatchers,
            ) {
                // The acknowledgement carries only the internal call id and the trailing null.
                handleAction(
                    Action.LocateValueCompleted(
                        effect.androidShellLocateValueInternalCallId,
                        null
                    )
                )
            }
        }

        is Effect.GetErrorsCompleted -> {
            // Here the raw HTSet of core errors reaches the continuation unchanged, while
            // SubscribeToErrorsValue converts its errors to the public type first.
            invokeExternalCallContinuation(
                getErrorsContinuations,
                effect.externalCallId,
                effect.hTSetDraneTecError
            )
        }

        is Effect.GetIsAvailableCompleted -> {
            // Resumes the availability getter with a plain Boolean taken from the HTBoolean.
            invokeExternalCallContinuation(
                getIsAvailableContinuations,
                effect.externalCallId,
                effect.hTBoolean.value
            )
        }

        is Effect.GetIsTrackingCompleted -> {
            // Resumes the tracking getter the same way, with the plain Boolean.
            invokeExternalCallContinuation(
                getIsTrackingContinuations,
                effect.externalCallId,
                effect.hTBoolean.value
            )
        }

        is Effect.SetIsAvailableCompleted -> {
            // Resumes the availability setter with Unit.
            invokeExternalCallContinuation(
                setIsAvailableContinuations,
                effect.externalCallId,
                Unit
            )
        }

        is Effect.SubscribeToIsAvailableCompleted -> {
            // Confirms that an availability subscription was registered; values arrive later as
            // SubscribeToIsAvailableValue.
            invokeExternalCallContinuation(
                subscribeToIsAvailableContinuations,
                effect.externalCallId,
                Unit
            )
        }

        is Effect.SubscribeToIsAvailableValue -> {
            // Delivers a new availability value to the subscriber registered under
            // effect.callbackId and then acknowledges it with
            // SubscribeToIsAvailableValueCompleted.
            invokeCallback(
                effect.callbackId,
                effect.hTBoolean.value,
                effect.callbackExecutionThread,
                subscribeToIsAvailableCallbacks,
                callbackExecutionCoroutineDispatchers,
            ) {
                // The acknowledgement is built inside the lambda given to invokeCallback, so it is
                // sent only when invokeCallback runs that lambda.
                handleAction(
                    Action.SubscribeToIsAvailableValueCompleted(
                        effect.androidShellSubscribeToIsAvailableValueInternalCallId,
                        null
                    )
                )
            }
        }

        is Effect.GetNameCompleted -> {
            // The name getter's continuation is String?, and the HTString's value is passed to it
            // unchanged.
            invokeExternalCallContinuation(
                getNameContinuations,
                effect.externalCallId,
                effect.hTString.value
            )
        }

        is Effect.SetNameCompleted -> {
            // Resumes the name setter with Unit.
            invokeExternalCallContinuation(
                setNameContinuations,
                effect.externalCallId,
                Unit
            )
        }

        is Effect.SetIsTrackingCompleted -> {
            // Resumes the tracking setter with Unit.
            invokeExternalCallContinuation(
                setIsTrackingContinuations,
                effect.externalCallId,
                Unit
            )
        }

        is Effect.SubscribeToIsTrackingValue -> {
            // Tracking values follow the availability pattern but use the is-tracking callback map
            // and acknowledgement action.
            invokeCallback(
                effect.callbackId,
                effect.hTBoolean.value,
                effect.callbackExecutionThread,
                subscribeToIsTrackingCallbacks,
                callbackExecutionCoroutineDispatchers,
            ) {
                // Reuses the effect's internal call id, so the core can match this acknowledgement
                // to the value it emitted.
                handleAction(
                    Action.SubscribeToIsTrackingValueCompleted(
                        effect.androidShellSubscribeToIsTrackingValueInternalCallId,
                        null
                    )
                )
            }
        }

        is Effect.SubscribeToIsTrackingCompleted -> {
            // Confirms that an is-tracking subscription was registered.
            invokeExternalCallContinuation(
                subscribeToIsTrackingContinuations,
                effect.externalCallId,
                Unit
            )
        }

        is Effect.CancelLocateCompleted -> {
            // Resumes the caller that cancelled a locate request.
            invokeExternalCallContinuation(cancelLocateContinuations, effect.externalCallId, Unit)
        }

        is Effect.SubscribeToLocationValue -> {
            // A location subscription value carries one LocationError on failure, converted with
            // toDraneTec_LocationError. On success only the coordinates are kept, just as in the
            // Locate branch.
            invokeCallback(
                effect.callbackId,
                effect.hTResultDraneTecLocationDraneTecLocationError.let {
                    // The explicit when makes both arms produce the same Result type, so the value
                    // matches the subscriber's callback signature.
                    when (it) {
                        is HTResult.Failure -> {
                            Result.Failure(it.failure.toDraneTec_LocationError())
                        }

                        is HTResult.Success -> {
                            Result.Success(
                                DraneTec.Location(
                                    it.success.latitude,
                                    it.success.longitude
                                )
                            )
                        }
                    }
                },
                effect.callbackExecutionThread,
                subscribeToLocationCallbacks,
                callbackExecutionCoroutineDispatchers,
            ) {
                // Acknowledges delivery of a location value under that value's internal call id.
                handleAction(
                    Action.SubscribeToLocationValueCompleted(
                        effect.androidShellSubscribeToLocationValueInternalCallId,
                        null
                    )
                )
            }
        }

        is Effect.CancelSubscriptionToLocationCompleted -> {
            // Resumes the caller that cancelled a location subscription.
            invokeExternalCallContinuation(
                cancelSubscriptionToLocationContinuations,
                effect.externalCallId,
                Unit
            )
        }

        is Effect.CancelSubscriptionToErrorsCompleted -> {
            // Resumes the caller that cancelled an errors subscription.
            invokeExternalCallContinuation(
                cancelSubscriptionToErrorsContinuations,
                effect.externalCallId,
                Unit
            )
        }

        is Effect.GetOrdersCompleted -> {
            // Orders go through createSortedMapForOrders both here and in SubscribeToOrdersValue,
            // so a one-off read and a subscription present the same map type.
            invokeExternalCallContinuation(
                getOrdersContinuations,
                effect.externalCallId,
                createSortedMapForOrders(effect.hTListDraneTecOrder)
            )
        }

        is Effect.CancelSubscriptionToOrdersCompleted -> {
            // Resumes the caller that cancelled an orders subscription.
            invokeExternalCallContinuation(
                cancelSubscriptionToOrdersContinuations,
                effect.externalCallId,
                Unit
            )
        }

        is Effect.GetDeviceIDCompleted -> {
            // The device ID is read from deviceIdString, not from a field named hTString as in the
            // other string branches.
            invokeExternalCallContinuation(
                getDeviceIDContinuations,
                effect.externalCallId,
                effect.deviceIdString.value
            )
        }

        is Effect.SubscribeToOrdersValue -> {
            // Converts the order list to the public OrdersMap before it reaches the orders
            // subscriber, then acknowledges.
            invokeCallback(
                effect.callbackId,
                createSortedMapForOrders(effect.hTListDraneTecOrder),
                effect.callbackExecutionThread,
                subscribeToOrdersCallbacks,
                callbackExecutionCoroutineDispatchers
            ) {
                handleAction(
                    Action.SubscribeToOrdersValueCompleted(
                        effect.androidShellSubscribeToOrdersValueInternalCallId,
                        null
                    )
                )
            }
        }

        is Effect.SubscribeToLocationCompleted -> {
            // Confirms that a location subscription was registered; values follow as
            // SubscribeToLocationValue.
            invokeExternalCallContinuation(
                subscribeToLocationContinuations,
                effect.externalCallId,
                Unit
            )
        }

        is Effect.SubscribeToErrorsValue -> {
            // Errors are converted one by one to public DraneTec.Error values and collected into
            // a set, so duplicates after conversion collapse. An empty core set reaches the
            // subscriber as an empty set.
            invokeCallback(
                effect.callbackId,
                effect.hTSetDraneTecError.value.map { it.toDraneTec_Error() }.toSet(),
                effect.callbackExecutionThread,
                subscribeToErrorsCallbacks,
                callbackExecutionCoroutineDispatchers
            ) {
                handleAction(
                    Action.SubscribeToErrorsValueCompleted(
                        effect.androidShellSubscribeToErrorsValueInternalCallId,
                        null
                    )
                )
            }
        }

        is Effect.SubscribeToErrorsCompleted -> {
            // Confirms that an errors subscription was registered.
            invokeExternalCallContinuation(
                subscribeToErrorsContinuations,
                effect.externalCallId,
                Unit
            )
        }

        is Effect.RemoveLocateCallback -> {
            // Removes the entry for effect.callbackId from the map returned by
            // locateCallbacks. The flatMap yields Success with the removed callback, or
            // Failure(NullResult) when no entry exists. That Result is not kept, and a failure of
            // the map supplier also passes through unused.
            locateCallbacks
                .invoke()
                .flatMap { map ->
                    map.remove(effect.callbackId)
                        ?.let { Result.Success(it) }
                        ?: Result.Failure(AndroidError.NullResult(AndroidSystemApi.Continuation))
                }

            // The completion is sent whatever the removal yielded, so the core gets exactly one
            // RemoveLocateCallbackCompleted per effect.
            handleAction(
                Action.RemoveLocateCallbackCompleted(
                    effect.androidShellRemoveLocateCallbackInternalCallId,
                    null
                )
            )
        }

        is Effect.RemoveSubscribeToIsAvailableCallback -> {
            // Drops the availability subscriber for this CallbackId; a missing entry gives a
            // NullResult failure that is not used.
            subscribeToIsAvailableCallbacks
                .invoke()
                .flatMap { map ->
                    map.remove(effect.callbackId)
                        ?.let { Result.Success(it) }
                        ?: Result.Failure(AndroidError.NullResult(AndroidSystemApi.Continuation))
                }

            // Sent on every path, so the core always sees the removal as complete.
            handleAction(
                Action.RemoveSubscribeToIsAvailableCallbackCompleted(
                    effect.androidShellRemoveSubscribeToIsAvailableCallbackInternalCallId,
                    null
                )
            )
        }

        is Effect.RemoveSubscribeToIsTrackingCallback -> {
            // Same removal pattern for is-tracking subscribers.
            subscribeToIsTrackingCallbacks
                .invoke()
                .flatMap { map ->
                    map.remove(effect.callbackId)
                        ?.let { Result.Success(it) }
                        ?: Result.Failure(AndroidError.NullResult(AndroidSystemApi.Continuation))
                }

            // Sent whether or not a callback was found under the id.
            handleAction(
                Action.RemoveSubscribeToIsTrackingCallbackCompleted(
                    effect.androidShellRemoveSubscribeToIsTrackingCallbackInternalCallId,
                    null
                )
            )
        }

        is Effect.RemoveSubscribeToOrdersCallback -> {
            // Removes the orders subscriber; later SubscribeToOrdersValue effects for this id will
            // find no entry in that map.
            subscribeToOrdersCallbacks
                .invoke()
                .flatMap { map ->
                    map.remove(effect.callbackId)
                        ?.let { Result.Success(it) }
                        ?: Result.Failure(AndroidError.NullResult(AndroidSystemApi.Continuation))
                }

            // Always acknowledged, with the internal call id from the effect.
            handleAction(
                Action.RemoveSubscribeToOrdersCallbackCompleted(
                    effect.androidShellRemoveSubscribeToOrdersCallbackInternalCallId,
                    null
                )
            )
        }

        is Effect.SubscribeToOrdersCompleted -> {
            // Confirms that an orders subscription was registered.
            invokeExternalCallContinuation(
                subscribeToOrdersContinuations,
                effect.externalCallId,
                Unit
            )
        }

        is Effect.RemoveSubscribeToErrorsCallback -> {
            // Removes the errors subscriber by CallbackId; the removal Result is discarded.
            subscribeToErrorsCallbacks
                .invoke()
                .flatMap { map ->
                    map.remove(effect.callbackId)
                        ?.let { Result.Success(it) }
                        ?: Result.Failure(AndroidError.NullResult(AndroidSystemApi.Continuation))
                }
            // Sent unconditionally, like every other Remove*Callback acknowledgement.
            handleAction(
                Action.RemoveSubscribeToErrorsCallbackCompleted(
                    effect.androidShellRemoveSubscribeToErrorsCallbackInternalCallId,
                    null
                )
            )
        }

        is Effect.RemoveSubscribeToLocationCallback -> {
            // Removes the location subscriber by CallbackId.
            subscribeToLocationCallbacks
                .invoke()
                .flatMap { map ->
                    map.remove(effect.callbackId)
                        ?.let { Result.Success(it) }
                        ?: Result.Failure(AndroidError.NullResult(AndroidSystemApi.Continuation))
                }

            // Sent whether or not a location subscriber existed.
            handleAction(
                Action.RemoveSubscribeToLocationCallbackCompleted(
                    effect.androidShellRemoveSubscribeToLocationCallbackInternalCallId,
                    null
                )
            )
        }

        is Effect.LocateCompleted -> {
            // A locate call's completion resumes its caller with Unit; the location values
            // themselves travel through LocateValue.
            invokeExternalCallContinuation(
                locateContinuations,
                effect.externalCallId,
                Unit
            )
        }

        is Effect.AddGeotagCompleted -> {
            // A geotag completion keeps only the coordinates of the core's location on success and
            // converts the failure to a LocationError.
            invokeExternalCallContinuation(
                addGeotagContinuations,
                effect.externalCallId,
                effect.hTResultDraneTecLocationDraneTecLocationError
                    .toResult()
                    .map {
                        // The public Location built here has the same latitude and longitude as
                        // the core's value.
                        DraneTec.Location(
                            latitude = it.latitude,
                            longitude = it.longitude
                        )
                    }.mapFailure {
                        // Uses the same conversion as GetLocationCompleted, so both calls report
                        // failures with the same public error type.
                        it.toDraneTec_LocationError()
                    }
            )
        }

        is Effect.AddGeotagExpectedLocationCompleted -> {
            invokeExternalCallContinuation(
                addGeotagWithExpectedLocationContinuations,
                effect.externalCallId,
                effect.hTResultDraneTecLocationWithDeviationDraneTecLocationError
                    .toResult()
                    .map {
                        // The geotag's data is taken from data.map as it stands, and its location
                        // is built from the geotag's own coordinates, not from the expected
                        // location.
                        DraneTec.GeotagWithDeviation(
                            locationFromGeotag = DraneTec.Geotag(
                                data = it.locationFromGeotag.data.map,
                                location = DraneTec.Location(
                                    latitude = it.locationFromGeotag.latitude,
                                    longitude = it.locationFromGeotag.longitude
                                )
                            ),
                            expectedLocation = DraneTec.Location(
                                latitude = it.expectedLocation.latitude,
                                longitude = it.expectedLocation.longitude
                            ),
                            deviation = it.deviation.toDouble()
                        )
                    }
                    .mapFailure {
                        // Failures use the same LocationError conversion as the plain geotag
                        // branch.
                        it.toDraneTec_LocationError()
                    }
            )
        }
    }
}

/**
 * Starts the battery broadcast receiver and acknowledges the subscription with
 * SubscribeToBatteryIntentsCompleted.
 */
private fun startBatteryBroadcastReceiver(
    effect: Effect.SubscribeToBatteryIntents,
    startBatteryBroadcast: () -> Result<Unit, AndroidError> = ::startBatteryBroadcastReceiver,
    handleAction: (Action) -> Result<Unit, AndroidError> = ::handleAction
) {
    // handleAction runs inside map, so it runs only on Success. On Failure the error is dropped
    // here and no completion is sent.
    startBatteryBroadcast()
        .map {
            handleAction(
                Action.SubscribeToBatteryIntentsCompleted(
                    effect.androidShellSubscribeToBatteryIntentsInternalCallId,
                    null
                )
            )
        }
}

/**
 * Stops the battery broadcast receiver and acknowledges with
 * UnsubscribeFromBatteryIntentsCompleted.
 */
private fun stopBatteryBroadcastReceiver(
    effect: Effect.UnsubscribeFromBatteryIntents,
    stopBatteryBroadcast: () -> Result<Unit, AndroidError> = ::stopBatteryBroadcastReceiver,
    handleAction: (Action) -> Result<Unit, AndroidError> = ::handleAction
) {
    // As with starting, the acknowledgement depends on the stop returning Success.
    stopBatteryBroadcast().map {
        handleAction(
            Action.UnsubscribeFromBatteryIntentsCompleted(
                effect.androidShellUnsubscribeFromBatteryIntentsInternalCallId,
                null
            )
        )
    }
}

/**
 * Reads the battery status and reports it with GetBatteryStatusCompleted.
 */
private fun getBatteryStatus(
    effect: Effect.GetBatteryStatus,
    getBatteryStatus: () -> Result<HTBatteryStatus, AndroidError> = ::getBatteryStatus,
    handleAction: (Action) -> Result<Unit, AndroidError> = ::handleAction
) {
    // Read synchronously, so the action below goes out before this function returns.
    val batteryStatus = getBatteryStatus()
    // toHtResult carries a failed read to the core, so this path always answers the effect.
    handleAction(
        Action.GetBatteryStatusCompleted(
            effect.androidShellGetBatteryStatusInternalCallId,
            batteryStatus.toHtResult(),
            null
        )
    )
}

/**
 * Fetches a push token from the push service registered for the effect's plugin. Once the service
 * answers, it sends GetPushTokenCompleted tagged with that pluginId.
 */
private fun getPushToken(
    effect: Effect.GetPushToken,
    getPushToken: (PushService, (HTResult<HTOptional<HTString>, AndroidError>) -> Unit) -> Unit =
        { pushService, callback -> pushService.getPushToken(callback) },
    availablePushServices: () -> AndroidAvailablePushServices = { AndroidAvailablePushServices },
    handleAction: (Action) -> Result<Unit, AndroidError> = ::handleAction
) {

    // The pluginId both selects the push service and is echoed in the completion, so the core can
    // tell which plugin answered.
    val pluginId = effect.pluginRequestHTUnit.pluginId

    // getAsResult fails when no service is registered for the pluginId. In that case map skips
    // both the mapper and the request, and no completion is sent.
    availablePushServices()
        .getAsResult(pluginId)
        .map(handleEffectPushMapper)
        .map {
            // The completion is sent from the token callback, so it arrives only when the push
            // service answers.
            getPushToken(it) { result ->
                handleAction(
                    Action.GetPushTokenCompleted(
                        effect.androidShellGetPushTokenInternalCallId,
                        result,
                        pluginId
                    )
                )
            }
        }
}

/**
 * Reads the set of system features and reports it, or the read error, with
 * GetSystemFeaturesCompleted.
 */
private fun getSystemFeatures(
    effect: Effect.GetSystemFeatures,
    getSystemFeatures: () -> Result<Set<String>, AndroidError> = ::getSystemFeatures,
    handleAction: (Action) -> Result<Unit, AndroidError> = ::handleAction
) {
    // The feature set is a Set<String>, so each feature name appears at most once.
    val systemFeatures = getSystemFeatures()
    handleAction(
        Action.GetSystemFeaturesCompleted(
            effect.androidShellGetSystemFeaturesInternalCallId,
            systemFeatures.toHtResult(),
            null
        )
    )
}

/**
 * Subscribes to activity updates through AndroidServices.activityService. The first callback sends
 * OnActivityChanged for each update, and the second sends the one-time
 * SubscribeToActivityCompleted.
 */
private fun subscribeToActivity(
    effect: Effect.SubscribeToActivity,
    activityService: () -> ActivityService? = { AndroidServices.activityService },
    handleAction: (Action) -> Result<Unit, AndroidError> = ::handleAction
) {
    // The service is nullable. When it is null the safe call below does nothing, and no completion
    // is sent.
    val service = activityService()

    // updatePeriodMillis is passed through unchanged to set how often the service reports.
    service?.subscribe(effect.updatePeriodMillis,
        {
            // Every update becomes an OnActivityChanged action; a failed update is forwarded as a
            // failure through toHtResult.
            handleAction(
                Action.OnActivityChanged(
                    it.toSdkResult().map(subscribeToActivityMapper).toHtResult()
                )
            )
        },
        {
            // The subscription outcome is mapped separately from the updates, with
            // subscribeToActivityCompletedMapper.
            handleAction(
                Action.SubscribeToActivityCompleted(
                    effect.androidShellSubscribeToActivityInternalCallId,
                    it.toSdkResult().map(subscribeToActivityCompletedMapper).toHtResult(),
                    null
                )
            )
        })
}

/**
 * Subscribes to the step sensor. Raw sensor events, accuracy changes and the subscription outcome
 * each go to their own action.
 */
private fun handleSubscribeToSteps(
    effect: Effect.SubscribeToSteps,
    handleAction: (Action) -> Result<Unit, AndroidError> = ::handleAction,
    subscribe: Effect.SubscribeToSteps.(
        (Result<SensorEvent, AndroidError>) -> Unit,
        (Result<Int, AndroidError>) -> Unit,
        (Result<Boolean, AndroidError>) -> Unit
    ) -> Unit = Effect.SubscribeToSteps::subscribe
) {
    // Each sensor event is mapped with stepsSensorMapper and sent as OnStepsEvent; a failure is
    // forwarded as a failure.
    val stepsSensorListener: (Result<SensorEvent, AndroidError>) -> Unit = {
        val result = it.map(stepsSensorMapper).toHtResult()
        handleAction(Action.OnStepsEvent(result))
    }
    // Accuracy arrives as an Int and is mapped with stepsAccuracyMapper before becoming
    // OnStepsAccuracyChanged.
    val stepsSensorAccuracyListener: (Result<Int, AndroidError>) -> Unit = {
        handleAction(
            Action.OnStepsAccuracyChanged(
                it.map(stepsAccuracyMapper).toHtResult()
            )
        )
    }
    // The Boolean outcome of subscribing is mapped and sent once as SubscribeToStepsCompleted
    // under the effect's internal call id.
    val stepsSensorOperationCallback: (Result<Boolean, AndroidError>) -> Unit = {
        handleAction(
            Action.SubscribeToStepsCompleted(
                effect.androidShellSubscribeToStepsInternalCallId,
                it.map(stepsCompletionMapper).toHtResult(),
                null
            )
        )
    }
    // subscribe is an extension on Effect.SubscribeToSteps, so the effect is passed first as the
    // receiver, followed by the three callbacks.
    subscribe(
        effect,
        stepsSensorListener,
        stepsSensorAccuracyListener,
        stepsSensorOperationCallback
    )
}

/**
 * Unsubscribes from activity updates and reports the outcome with
 * UnsubscribeFromActivityCompleted.
 */
private fun unsubscribeFromActivity(
    effect: Effect.UnsubscribeFromActivity,
    activityService: () -> ActivityService? = { AndroidServices.activityService },
    handleAction: (Action) -> Result<Unit, AndroidError> = ::handleAction
) {
    // A null service skips the call below, so no completion is sent.
    val service = activityService()

    // The completion is sent from the service's callback, after it has finished detaching.
    service?.unsubscribe {
        handleAction(
            Action.UnsubscribeFromActivityCompleted(
                effect.androidShellUnsubscribeFromActivityInternalCallId,
                it.toSdkResult().map(unsubscribeFromActivityMapper).toHtResult(),
                null
            )
        )
    }
}

/**
 * Unsubscribes from app lifecycle events on the main-thread dispatcher within the app coroutine
 * scope.
 */
private fun unsubscribeFromLifecycleEvents(
    effect: Effect.UnsubscribeFromLifecycleEvents,
    handleAction: (Action) -> Result<Unit, AndroidError> = ::handleAction,
    coroutineScope: () -> CoroutineScope = { AppCoroutineScope.value },
    mainThreadCoroutineDispatcher: () -> CoroutineDispatcher = { MainThreadCoroutineDispatcher },
    unsubscribeFromLifecycle: ((Result<Unit, AndroidError>) -> Unit) -> Unit = AppLifecycleHandler::unsubscribe
) {
    // launch returns at once, so this function returns before the unsubscription has run.
    coroutineScope().launch(mainThreadCoroutineDispatcher()) {
        // The completion is sent from the unsubscribe callback; the Result that callback receives
        // is not inspected.
        unsubscribeFromLifecycle {
            handleAction(
                Action.UnsubscribeFromLifecycleEventsCompleted(
                    effect.androidShellUnsubscribeFromLifecycleEventsInternalCallId,
                    null
                )
            )
        }
    }
}

/**
 * Unsubscribes from the step sensor and reports the outcome with UnsubscribeFromStepsCompleted.
 */
private fun handleUnsubscribeFromSteps(
    effect: Effect.UnsubscribeFromSteps,
    handleAction: (Action) -> Result<Unit, AndroidError> = ::handleAction,
    unsubscribe: ((Result<Unit, AndroidError>) -> Unit) -> Unit = ::unsubscribeFromSteps
) {
    // The unsubscribe outcome is mapped with unsubscribeFromStepsMapper, so a failure also reaches
    // the core.
    val stepsSensorOperationCallback: (Result<Unit, AndroidError>) -> Unit = {
        handleAction(
            Action.UnsubscribeFromStepsCompleted(
                effect.androidShellUnsubscribeFromStepsInternalCallId,
                it.map(unsubscribeFromStepsMapper).toHtResult(),
                null
            )
        )
    }
    unsubscribe(stepsSensorOperationCallback)
}

/**
 * Routes each location provider client effect to the helper that asks the selected location
 * service for it.
 */
private fun handleLocationProviderEffect(
    locationProviderClientEffect: LocationProviderClientEffect,
    handleAction: (Action) -> Result<Unit, AndroidError> = ::handleAction,
    availableLocationServices: () -> AndroidAvailableLocationServices = { AndroidAvailableLocationServices }
) {
    // Each helper looks up the location service by the pluginId in its request and answers with a
    // LocationProviderClient action wrapping the matching *Completed.
    when (locationProviderClientEffect) {
        is LocationProviderClientEffect.FlushLocations -> {
            // Flush only needs the plugin id, since its request carries HTUnit.
            flushLocations(
                availableLocationServices,
                handleAction,
                locationProviderClientEffect
            )
        }

        is LocationProviderClientEffect.GetLocationAvailability -> {
            // Availability queries also need only the plugin id.
            getLocationAvailability(
                availableLocationServices,
                handleAction,
                locationProviderClientEffect
            )
        }

        is LocationProviderClientEffect.GetCurrentLocation -> {
            // The current-location request carries parameters, which the helper converts to the
            // platform request type.
            getCurrentLocation(availableLocationServices, locationProviderClientEffect, handleAction)
        }

        is LocationProviderClientEffect.GetLastLocation -> {
            // The last-location request's parameters are converted with toLastLocationRequest in
            // the helper.
            getLastLocation(availableLocationServices, locationProviderClientEffect, handleAction)

        }

        is LocationProviderClientEffect.RequestLocationUpdates -> {
            // Starts continuous updates; the helper also chooses a Looper for them.
            requestLocationUpdates(
                availableLocationServices,
                locationProviderClientEffect,
                handleAction
            )
        }

        is LocationProviderClientEffect.RemoveLocationUpdates -> {
            // Removes the updates started by a RequestLocationUpdates effect for the same plugin.
            removeLocationUpdates(
                availableLocationServices,
                handleAction,
                locationProviderClientEffect
            )
        }
    }
}

/**
 * Starts location updates on the location service for the plugin named in the request. Location
 * results go to the shared requestLocationUpdatesCallback, while the trailing lambda reports
 * whether the request was accepted.
 */
private fun requestLocationUpdates(
    availableLocationServices: () -> AndroidAvailableLocationServices = { AndroidAvailableLocationServices },
    locationProviderClientEffect: LocationProviderClientEffect.RequestLocationUpdates,
    handleAction: (Action) -> Result<Unit, AndroidError> = ::handleAction,
    looper: Looper = getDefaultLocationServicesLooper()
) {
    val pluginId = locationProviderClientEffect.pluginRequestAndroidLocationRequest.pluginId
    // A missing plugin becomes a Failure, which the first branch reports at once.
    val servicePlugin = availableLocationServices().getAsResult(pluginId)

    when (servicePlugin) {
        is Result.Failure -> {
            // Answers with the lookup error, so the core never waits on a service that does not
            // exist.
            handleAction(
                Action.LocationProviderClient(
                    LocationProviderClientAction.RequestLocationUpdatesCompleted(
                        locationProviderClientEffect.locationProviderClientRequestLocationUpdatesInternalCallId,
                        HTResult.Failure(servicePlugin.failure),
                        null
                    )
                )
            )
        }

        is Result.Success -> {
            // The request parameters are converted with toLocationRequest before they are passed
            // to the service.
            servicePlugin.success.requestLocationUpdates(
                locationProviderClientEffect.pluginRequestAndroidLocationRequest.params.toLocationRequest(),
                requestLocationUpdatesCallback,
                looper
            ) {
                // Sent when the service reports the request's outcome; the outcome is mapped with
                // requestLocationUpdatesMapper.
                handleAction(
                    Action.LocationProviderClient(
                        LocationProviderClientAction.RequestLocationUpdatesCompleted(
                            locationProviderClientEffect.locationProviderClientRequestLocationUpdatesInternalCallId,
                            it.toSdkResult().map(requestLocationUpdatesMapper).toHtResult(),
                            null
                        )
                    )
                )
            }
        }
    }
}

/**
 * Stops the location updates of the location service for the given plugin and reports
 * RemoveLocationUpdatesCompleted.
 */
private fun removeLocationUpdates(
    availableLocationServices: () -> AndroidAvailableLocationServices = { AndroidAvailableLocationServices },
    handleAction: (Action) -> Result<Unit, AndroidError>,
    locationProviderClientEffect: LocationProviderClientEffect.RemoveLocationUpdates
) {
    val pluginId = locationProviderClientEffect.pluginRequestHTUnit.pluginId
    val servicePlugin = availableLocationServices().getAsResult(pluginId)

    // Both branches send the same Completed action type under the same internal call id; only the
    // payload differs.
    when (servicePlugin) {
        is Result.Failure -> {
            handleAction(
                Action.LocationProviderClient(
                    LocationProviderClientAction.RemoveLocationUpdatesCompleted(
                        locationProviderClientEffect.locationProviderClientRemoveLocationUpdatesInternalCallId,
                        HTResult.Failure(servicePlugin.failure),
                        null
                    )
                )
            )
        }

        is Result.Success -> {
            // On success the answer comes from the service callback, mapped with
            // removeLocationUpdatesMapper.
            servicePlugin.success.removeLocationUpdates {
                handleAction(
                    Action.LocationProviderClient(
                        LocationProviderClientAction.RemoveLocationUpdatesCompleted(
                            locationProviderClientEffect.locationProviderClientRemoveLocationUpdatesInternalCallId,
                            it.toSdkResult().map(removeLocationUpdatesMapper).toHtResult(),
                            null
                        )
                    )
                )
            }
        }
    }
}

/**
 * Asks the location service for the plugin whether location is currently available and reports
 * GetLocationAvailabilityCompleted.
 */
private fun getLocationAvailability(
    availableLocationServices: () -> AndroidAvailableLocationServices = { AndroidAvailableLocationServices },
    handleAction: (Action) -> Result<Unit, AndroidError>,
    locationProviderClientEffect: LocationProviderClientEffect.GetLocationAvailability
) {
    val pluginId = locationProviderClientEffect.pluginRequestHTUnit.pluginId
    val servicePlugin = availableLocationServices().getAsResult(pluginId)
    when (servicePlugin) {
        is Result.Failure -> {
            // An unknown plugin is answered with the lookup failure.
            handleAction(
                Action.LocationProviderClient(
                    LocationProviderClientAction.GetLocationAvailabilityCompleted(
                        locationProviderClientEffect.locationProviderClientGetLocationAvailabilityInternalCallId,
                        HTResult.Failure(servicePlugin.failure),
                        null
                    )
                )
            )
        }

        is Result.Success -> {
            // The service's answer is mapped with getLocationAvailabilityMapper before it reaches
            // the core.
            servicePlugin.success.getLocationAvailability {
                handleAction(
                    Action.LocationProviderClient(
                        LocationProviderClientAction.GetLocationAvailabilityCompleted(
                            locationProviderClientEffect.locationProviderClientGetLocationAvailabilityInternalCallId,
                            it.toSdkResult().map(getLocationAvailabilityMapper).toHtResult(),
                            null
                        )
                    )
                )
            }
        }
    }
}

/**
 * Asks the plugin's location service to flush pending locations and reports
 * FlushLocationsCompleted.
 */
private fun flushLocations(
    availableLocationServices: () -> AndroidAvailableLocationServices = { AndroidAvailableLocationServices },
    handleAction: (Action) -> Result<Unit, AndroidError>,
    locationProviderClientEffect: LocationProviderClientEffect.FlushLocations
) {
    val pluginId = locationProviderClientEffect.pluginRequestHTUnit.pluginId
    val servicePlugin = availableLocationServices().getAsResult(pluginId)

    when (servicePlugin) {
        is Result.Failure -> {
            // The lookup failure is reported straight away under the flush's internal call id.
            handleAction(
                Action.LocationProviderClient(
                    LocationProviderClientAction.FlushLocationsCompleted(
                        locationProviderClientEffect.locationProviderClientFlushLocationsInternalCallId,
                        HTResult.Failure(servicePlugin.failure),
                        null
                    )
                )
            )
        }

        is Result.Success -> {
            // The answer comes from the service callback once the flush has finished.
            servicePlugin.success.flushLocations {
                handleAction(
                    Action.LocationProviderClient(
                        LocationProviderClientAction.FlushLocationsCompleted(
                            locationProviderClientEffect.locationProviderClientFlushLocationsInternalCallId,
                            it.toSdkResult().map(flushLocationsMapper).toHtResult(),
                            null
                        )
                    )
                )
            }
        }
    }
}

/**
 * Requests a single current location from the plugin's location service and reports it with
 * GetCurrentLocationCompleted.
 */
private fun getCurrentLocation(
    availableLocationServices: () -> AndroidAvailableLocationServices = { AndroidAvailableLocationServices },
    locationProviderClientEffect: LocationProviderClientEffect.GetCurrentLocation,
    handleAction: (Action) -> Result<Unit, AndroidError>
) {
    val pluginId = locationProviderClientEffect.pluginRequestAndroidCurrentLocationRequest.pluginId
    val servicePlugin = availableLocationServices().getAsResult(pluginId)

    when (servicePlugin) {
        is Result.Failure -> {
            // A missing service yields a failure answer, not silence.
            handleAction(
                Action.LocationProviderClient(
                    LocationProviderClientAction.GetCurrentLocationCompleted(
                        locationProviderClientEffect.locationProviderClientGetCurrentLocationInternalCallId,
                        HTResult.Failure(servicePlugin.failure),
                        null
                    )
                )
            )
        }

        is Result.Success -> {
            // The request parameters are converted with toCurrentLocationRequest, and the location
            // arrives through the trailing callback.
            servicePlugin.success.getCurrentLocation(
                locationProviderClientEffect.pluginRequestAndroidCurrentLocationRequest.params.toCurrentLocationRequest()
            ) {
                // The location or error is mapped with getCurrentLocationMapper and tagged with
                // the internal call id from the effect.
                handleAction(
                    Action.LocationProviderClient(
                        LocationProviderClientAction.GetCurrentLocationCompleted(
                            locationProviderClientEffect.locationProviderClientGetCurrentLocationInternalCallId,
                            it.toSdkResult().map(getCurrentLocationMapper).toHtResult(),
                            null
                        )
                    )
                )
            }
        }
    }
}

/**
 * Requests the last known location from the plugin's location service and reports it with
 * GetLastLocationCompleted.
 */
private fun getLastLocation(
    availableLocationServices: () -> AndroidAvailableLocationServices = { AndroidAvailableLocationServices },
    locationProviderClientEffect: LocationProviderClientEffect.GetLastLocation,
    handleAction: (Action) -> Result<Unit, AndroidError>
) {
    val pluginId = locationProviderClientEffect.pluginRequestAndroidLastLocationRequest.pluginId
    val servicePlugin = availableLocationServices().getAsResult(pluginId)

    when (servicePlugin) {
        is Result.Failure -> {
            // An unknown plugin gives an immediate failure answer.
            handleAction(
                Action.LocationProviderClient(
                    LocationProviderClientAction.GetLastLocationCompleted(
                        locationProviderClientEffect.locationProviderClientGetLastLocationInternalCallId,
                        HTResult.Failure(servicePlugin.failure),
                        null
                    )
                )
            )
        }

        is Result.Success -> {
            // The parameters are converted with toLastLocationRequest, and the answer arrives
            // through the trailing callback.
            servicePlugin.success.getLastLocation(
                locationProviderClientEffect.pluginRequestAndroidLastLocationRequest.params.toLastLocationRequest()
            ) {
                // The result is mapped with getLastLocationMapper before it is sent.
                handleAction(
                    Action.LocationProviderClient(
                        LocationProviderClientAction.GetLastLocationCompleted(
                            locationProviderClientEffect.locationProviderClientGetLastLocationInternalCallId,
                            it.toSdkResult().map(getLastLocationMapper).toHtResult(),
                            null
                        )
                    )
                )
            }
        }
    }
}

/**
 * Starts or stops the foreground service and answers the core here only when that call fails. On
 * success nothing is sent from this function. confirmServiceStart and confirmServiceStop below are
 * the functions that build the matching Completed actions.
 */
private fun handleForegroundServiceEffect(
    foregroundServiceEffect: ForegroundServiceEffect,
    handleAction: (Action) -> Result<Unit, AndroidError> = ::handleAction,
    startForegroundService: (AndroidShellStartForegroundServiceInternalCallId, HTOptional<ForegroundNotificationParams>, ForegroundServiceType) -> Result<Unit, AndroidError> = ::startForegroundService,
    stopForegroundService: (AndroidShellStopForegroundServiceInternalCallId, HTOptional<ForegroundNotificationParams>, HTOptional<ForegroundServiceType>, HTBoolean?) -> Result<Unit, AndroidError> = ::stopForegroundService
) = when (foregroundServiceEffect) {
    is ForegroundServiceEffect.StartService -> {
        // it and foregroundServiceEffect are the same object, so the id passed to the start call
        // and the id in the failure action match.
        foregroundServiceEffect.let {
            // The notification params stay wrapped in HTOptional and are passed unchanged together
            // with the service type.
            startForegroundService(
                it.androidShellStartForegroundServiceInternalCallId,
                it.foregroundNotificationParams,
                it.foregroundServiceType
            ).mapFailure {
                // Runs only on Failure, and the AndroidError is reported as HTResult.Failure so
                // the core stops waiting for a start.
                handleAction(
                    Action.ForegroundService(
                        ForegroundServiceAction.StartServiceCompleted(
                            foregroundServiceEffect.androidShellStartForegroundServiceInternalCallId,
                            HTResult.Failure(it),
                            null
                        )
                    )
                )
            }
        }
    }

    is ForegroundServiceEffect.StopService -> {
        // Optional params, an optional service type and a nullable HTBoolean from the effect are
        // passed through unchanged.
        foregroundServiceEffect.let {
            // Stopping goes straight to the foreground service API, not through the stopForegroundService parameter.
            com.dranetec.sdk.android.api.stopForegroundService(
                it.androidShellStopForegroundServiceInternalCallId,
                it.foregroundNotificationParams,
                it.foregroundServiceType,
                it.hTBoolean
            ).mapFailure {
                // StopServiceCompleted has no result field, so a failed stop reaches the core as
                // the same action a successful stop produces.
                handleAction(
                    Action.ForegroundService(
                        ForegroundServiceAction.StopServiceCompleted(
                            foregroundServiceEffect.androidShellStopForegroundServiceInternalCallId,
                            null
                        )
                    )
                )
            }
        }
    }
}

/**
 * Reads the app data and reports it, or the read error, with GetAppDataCompleted.
 */
private fun getAppData(
    effect: Effect.GetAppData,
    getAppData: () -> Result<DraneTecAppData, AndroidError> = ::getAppData,
    handleAction: (Action) -> Result<Unit, AndroidError> = ::handleAction
) {
    // Holds the Result of the read, which toHtResult converts below.
    val appDataResult = getAppData()
    handleAction(
        Action.GetAppDataCompleted(
            effect.androidShellGetAppDataInternalCallId,
            appDataResult.toHtResult(),
            null
        )
    )
}

/**
 * Reports whether the GPS provider is enabled; a failed check is sent as a failure, not dropped.
 */
private fun checkGPSProviderStatus(
    effect: Effect.CheckGPSProviderAvailability,
    isGpsProviderEnabled: () -> Result<Boolean, AndroidError> = ::isGpsProviderEnabled,
    handleAction: (Action) -> Result<Unit, AndroidError> = ::handleAction
) {
    // The check runs while the action is being built, so the result is current when the core
    // receives it.
    handleAction(
        Action.CheckGPSProviderAvailabilityCompleted(
            effect.checkGpsProviderAvailabilityInternalCallId,
            isGpsProviderEnabled().toHtResult(),
            null
        )
    )
}

/**
 * Reports the power manager status; the getter has no default, so callers must supply it, and
 * handleEffect does.
 */
private fun getPowerManagerStatus(
    effect: Effect.GetPowerManagerStatus,
    getPowerManagerStatus: () -> Result<Boolean, AndroidError>,
    handleAction: (Action) -> Result<Unit, AndroidError> = ::handleAction
) {
    // Both the status and any read error reach the core through toHtResult.
    handleAction(
        Action.GetPowerManagerStatusCompleted(
            effect.androidShellGetPowerManagerStatusInternalCallId,
            getPowerManagerStatus().toHtResult(),
            null
        )
    )
}

/**
 * Lets platform code report a new location, or a failure, to the core outside any effect. Each
 * report gets a fresh external call id from the supplier.
 */
fun updateLocation(
    locationResult: HTResult<DraneTec.Location?, HTPrintable>,
    handleAction: (Action) -> Result<Unit, AndroidError> = ::handleAction,
    createExternalCallId: () -> ExternalCallId = { RandomExternalCallId }
) {
    // The default supplier returns RandomExternalCallId, so no two reports need to share an id.
    val externalCallId = createExternalCallId()
    // The result is wrapped as a LocationChange inside a LocationProviderClient action, and the
    // location within it may be null, as the HTResult type allows.
    handleAction(Action.LocationProviderClient(
        LocationProviderClientAction.LocationChange(externalCallId, locationResult, null)
    ))
}

/**
 * Lets platform code report a change in location availability to the core, with a fresh external
 * call id for each report.
 */
fun updateAvailability(
    availabilityResult: HTResult<HTBoolean, HTPrintable>,
    handleAction: (Action) -> Result<Unit, AndroidError> = ::handleAction,
    createExternalCallId: () -> ExternalCallId = { RandomExternalCallId }
) {
    val externalCallId = createExternalCallId()
    // Sent as an AvailabilityChange inside a LocationProviderClient action, carrying the HTBoolean
    // result or its failure.
    handleAction(Action.LocationProviderClient(
        LocationProviderClientAction.AvailabilityChange(externalCallId, availabilityResult, null)
    ))
}

/**
 * Reports the outcome of a foreground service start under its internal call id and returns what
 * handleAction returns. handleForegroundServiceEffect only reports start failures itself.
 */
fun confirmServiceStart(
    internalCallID: AndroidShellStartForegroundServiceInternalCallId,
    result: Result<Unit, AndroidError>,
    handleAction: (Action) -> Result<Unit, AndroidError> = ::handleAction
) = handleAction(
    Action.ForegroundService(
        ForegroundServiceAction.StartServiceCompleted(
            internalCallID, result.toHtResult(), null
        )
    )
)

/**
 * Reports that the foreground service stopped. The action has no result field, so only the
 * internal call id is passed.
 */
fun confirmServiceStop(
    internalCallID: AndroidShellStopForegroundServiceInternalCallId,
    handleAction: (Action) -> Result<Unit, AndroidError> = ::handleAction
) = handleAction(
    Action.ForegroundService(
        ForegroundServiceAction.StopServiceCompleted(
            internalCallID, null
        )
    )
)

/**
 * Checks a single permission by name and reports the platform's Int answer wrapped in HTInt.
 */
fun checkSelfPermission(
    effect: Effect.CheckSelfPermission,
    checkSelfPermission: (String) -> Result<Int, AndroidError> = ::checkSelfPermission,
    handleAction: (Action) -> Result<Unit, AndroidError> = ::handleAction
) {
    // handleAction is inside map, so a failed check sends no CheckSelfPermissionCompleted.
    checkSelfPermission(effect.hTString.value)
        .map {
            handleAction(
                Action.CheckSelfPermissionCompleted(
                    effect.checkSelfPermissionInternalCallId,
                    HTInt(it),
                    null
                )
            )
        }
}

/**
 * Reads the last recorded process exit reason and reports it as an HTOptional.
 */
private fun getApplicationExitInfo(
    effect: Effect.GetApplicationExitInfo,
    getHistoricalProcessExitReasons: () -> Result<ApplicationExitInfo?, AndroidError> = ::getHistoricalProcessExitReasons,
    handleAction: (Action) -> Result<Unit, AndroidError>
) {
    // If the read fails, map skips the block and no completion is sent.
    getHistoricalProcessExitReasons()
        .map {
            // null becomes HTOptional.None, and a value becomes Some; the core thus always gets an
            // answer once the read succeeds.
            val value = it?.let {
                // The value is widened to HTPrintable, the element type of the optional that the
                // action carries.
                HTOptional.Some(it as HTPrintable)
            } ?: HTOptional.None()
            handleAction(
                Action.GetApplicationExitInfoCompleted(
                    effect.getApplicationExitInfoInternalCallId,
                    value,
                    null
                )
            )
        }
}

/**
 * Starts the GPS provider state receiver and acknowledges the subscription only when the start
 * succeeds.
 */
private fun startLocationProviderStateBroadcastReceiver(
    effect: Effect.SubscribeToGPSProviderAvailability,
    handleAction: (Action) -> Result<Unit, AndroidError>,
    startLocationProviderBroadcastReceiver: () -> Result<Unit, AndroidError> = ::startLocationProviderBroadcastReceiver
) {
    startLocationProviderBroadcastReceiver()
        .map {
            handleAction(
                Action.SubscribeToGPSProviderAvailabilityCompleted(
                    effect.androidShellSubscribeToGpsProviderAvailabilityInternalCallId,
                    null
                )
            )
        }
}

/**
 * Stops the GPS provider state receiver and acknowledges only when the stop succeeds.
 */
private fun stopLocationProviderStateBroadcastReceiver(
    effect: Effect.UnsubscribeFromGPSProviderAvailability,
    handleAction: (Action) -> Result<Unit, AndroidError>,
    stopLocationProviderBroadcastReceiver: () -> Result<Unit, AndroidError> = ::stopLocationProviderBroadcastReceiver
) {
    stopLocationProviderBroadcastReceiver()
        .map {
            // The internal call id is read from the effect's field
            // androidShellUnsubscribeFromGpsProviderAvailaibiltyInternalCallId, spelled as
            // declared.
            handleAction(
                Action.UnsubscribeFromGPSProviderAvailabilityCompleted(
                    effect.androidShellUnsubscribeFromGpsProviderAvailaibiltyInternalCallId,
                    null
                )
            )
        }
}

/**
 * Starts the screen status broadcast receiver and acknowledges with
 * SubscribeToScreenStatusIntentsCompleted when the start succeeds.
 */
private fun startScreenStatusBroadcastReceiver(
    effect: Effect.SubscribeToScreenStatusIntents,
    startScreenStatusBroadcast: () -> Result<Unit, AndroidError> = ::startScreenStatusBroadcastReceiver,
    handleAction: (Action) -> Result<Unit, AndroidError> = ::handleAction
) {
    startScreenStatusBroadcast()
        .map {
            handleAction(
                Action.SubscribeToScreenStatusIntentsCompleted(
                    effect.androidShellSubscribeToScreenStatusIntentsInternalCallId,
                    null
                )
            )
        }
}

/**
 * Stops the screen status receiver and acknowledges when the stop succeeds.
 */
private fun stopScreenStatusBroadcastReceiver(
    effect: Effect.UnsubscribeFromScreenStatusIntents,
    stopScreenStatusBroadcast: () -> Result<Unit, AndroidError> = ::stopScreenStatusBroadcastReceiver,
    handleAction: (Action) -> Result<Unit, AndroidError> = ::handleAction
) {
    stopScreenStatusBroadcast()
        .map {
            handleAction(
                Action.UnsubscribeFromScreenStatusIntentsCompleted(
                    effect.androidShellUnsubscribeFromScreenStatusIntentsInternalCallId,
                    null
                )
            )
        }
}

/**
 * Turns a nullable value into a Result: null gives Failure(InitializationFailed), and anything
 * else gives Success with that value. For example, ensureIsInitialized(null) fails, while
 * ensureIsInitialized(0) succeeds with 0, since only null is checked.
 */
fun <T> ensureIsInitialized(value: T?) =
    value?.let { Result.Success(value) } ?: Result.Failure(AndroidError.InitializationFailed)

/**
 * Subscribes to app lifecycle events on the main-thread dispatcher. handleAction is passed to the
 * subscription so lifecycle changes can be sent to the core as actions.
 */
private fun subscribeToLifecycleEvents(
    effect: Effect.SubscribeToLifecycleEvents,
    handleAction: (Action) -> Result<Unit, AndroidError> = ::handleAction,
    coroutineScope: () -> CoroutineScope = { AppCoroutineScope.value },
    mainThreadCoroutineDispatcher: () -> CoroutineDispatcher = { MainThreadCoroutineDispatcher },
    subscribeToLifecycle: ((Action) -> Result<Unit, AndroidError>, () -> Unit) -> Unit = AppLifecycleHandler::subscribe
) {
    runBlocking {
        // The work is launched in the app coroutine scope returned by coroutineScope on the
        // main-thread dispatcher, so the subscription runs on the main thread.
        coroutineScope().launch(mainThreadCoroutineDispatcher()) {
            // The same handleAction both receives lifecycle actions and, in the trailing lambda,
            // sends the one-time SubscribeToLifecycleEventsCompleted.
            subscribeToLifecycle(handleAction) {
                handleAction(
                    Action.SubscribeToLifecycleEventsCompleted(
                        effect.androidShellSubscribeToLifecycleEventsInternalCallId,
                        null
                    )
                )
            }
        }
    }
}
