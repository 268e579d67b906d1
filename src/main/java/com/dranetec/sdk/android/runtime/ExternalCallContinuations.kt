/*
 * The calls of the public API that wait for the core, one map per call, keyed by the
 * ExternalCallId that the call gave the core. The public layer puts its continuation in; the
 * matching *Completed effect takes it out and resumes it.
 */
package com.dranetec.sdk.android.runtime

import com.dranetec.sdk.android.DraneTec
import com.dranetec.sdk.android.Json
import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.DraneTecError
import com.dranetec.sdk.android.types.ExternalCallId
import com.dranetec.sdk.android.types.HTSet
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.Continuation

/**
 * Each map is wrapped in a Result, and every map in this file is a Success, so callers match or
 * cast to Success before use, as the example does. ConcurrentHashMap lets puts and removes from
 * different threads proceed without outside locking. A second put under the same ExternalCallId
 * replaces the earlier continuation, which is then no longer reachable through the map.
 */
typealias AndroidExternalCallIdToContinuationMap<T> =
    Result<MutableMap<ExternalCallId, Continuation<T>>, AndroidError>

/**
 * The continuation's value is itself a Result, so the waiting call resumes with either a location
 * or a LocationError instead of an exception.
 */
private val addGeotagContinuations: AndroidExternalCallIdToContinuationMap<Result<DraneTec.Location, DraneTec.LocationError>> =
    Result.Success(ConcurrentHashMap())
/**
 * On success it resumes with a GeotagWithDeviation, or with a LocationError the same way as
 * addGeotag.
 */
private val addGeotagExpectedLocationContinuations: AndroidExternalCallIdToContinuationMap<Result<DraneTec.GeotagWithDeviation, DraneTec.LocationError>> =
    Result.Success(ConcurrentHashMap())
/**
 * Maps whose continuations take Unit only signal that the core finished; they carry no value.
 */
private val cancelLocateContinuations: AndroidExternalCallIdToContinuationMap<Unit> =
    Result.Success(ConcurrentHashMap())
private val cancelSubscriptionToErrorsContinuations: AndroidExternalCallIdToContinuationMap<Unit> =
    Result.Success(ConcurrentHashMap())
private val cancelSubscriptionToIsAvailableContinuations: AndroidExternalCallIdToContinuationMap<Unit> =
    Result.Success(ConcurrentHashMap())
private val cancelSubscriptionToIsTrackingContinuations: AndroidExternalCallIdToContinuationMap<Unit> =
    Result.Success(ConcurrentHashMap())
private val cancelSubscriptionToLocationContinuations: AndroidExternalCallIdToContinuationMap<Unit> =
    Result.Success(ConcurrentHashMap())
private val cancelSubscriptionToOrdersContinuations: AndroidExternalCallIdToContinuationMap<Unit> =
    Result.Success(ConcurrentHashMap())
/**
 * This property has the same name as its accessor further down. Kotlin tells the two apart by call
 * syntax, so the accessor returns this property. getDeviceIDContinuations works the same way.
 */
private val getAllowMockLocationContinuations: AndroidExternalCallIdToContinuationMap<Boolean> =
    Result.Success(ConcurrentHashMap())
/**
 * Holds the core's DraneTecError values in an HTSet, not the public DraneTec.Error.
 */
private val getErrorsContinuations: AndroidExternalCallIdToContinuationMap<HTSet<DraneTecError>> =
    Result.Success(ConcurrentHashMap())
private val getDeviceIDContinuations: AndroidExternalCallIdToContinuationMap<String> =
    Result.Success(ConcurrentHashMap())
/**
 * The continuation takes a String?, so the call can resume with null. The same holds for getName
 * and getWorkerHandle.
 */
private val getDynamicPublishableKeyContinuations: AndroidExternalCallIdToContinuationMap<String?> =
    Result.Success(ConcurrentHashMap())
private val getIsAvailableContinuations: AndroidExternalCallIdToContinuationMap<Boolean> =
    Result.Success(ConcurrentHashMap())
private val getIsTrackingContinuations: AndroidExternalCallIdToContinuationMap<Boolean> =
    Result.Success(ConcurrentHashMap())
private val getLocationContinuations: AndroidExternalCallIdToContinuationMap<Result<DraneTec.Location, DraneTec.LocationError>> =
    Result.Success(ConcurrentHashMap())
/**
 * Resumes with the public Json.Object, so the metadata must already be converted from HTJson
 * before resuming.
 */
private val getMetadataContinuations: AndroidExternalCallIdToContinuationMap<Json.Object> =
    Result.Success(ConcurrentHashMap())
private val getNameContinuations: AndroidExternalCallIdToContinuationMap<String?> =
    Result.Success(ConcurrentHashMap())
/**
 * Resumes with a DraneTec.OrdersMap, whose orders are keyed by handle.
 */
private val getOrdersContinuations: AndroidExternalCallIdToContinuationMap<DraneTec.OrdersMap> =
    Result.Success(ConcurrentHashMap())
private val getWorkerHandleContinuations: AndroidExternalCallIdToContinuationMap<String?> =
    Result.Success(ConcurrentHashMap())
private val locateContinuations: AndroidExternalCallIdToContinuationMap<Unit> =
    Result.Success(ConcurrentHashMap())
private val setAllowMockLocationContinuations: AndroidExternalCallIdToContinuationMap<Unit> =
    Result.Success(ConcurrentHashMap())
private val setDynamicPublishableKeyContinuations: AndroidExternalCallIdToContinuationMap<Unit> =
    Result.Success(ConcurrentHashMap())
private val setIsAvailableContinuations: AndroidExternalCallIdToContinuationMap<Unit> =
    Result.Success(ConcurrentHashMap())
private val setIsTrackingContinuations: AndroidExternalCallIdToContinuationMap<Unit> =
    Result.Success(ConcurrentHashMap())
private val setMetadataContinuations: AndroidExternalCallIdToContinuationMap<Unit> =
    Result.Success(ConcurrentHashMap())
private val setNameContinuations: AndroidExternalCallIdToContinuationMap<Unit> =
    Result.Success(ConcurrentHashMap())
private val setWorkerHandleContinuations: AndroidExternalCallIdToContinuationMap<Unit> =
    Result.Success(ConcurrentHashMap())
private val subscribeToErrorsContinuations: AndroidExternalCallIdToContinuationMap<Unit> =
    Result.Success(ConcurrentHashMap())
private val subscribeToIsAvailableContinuations: AndroidExternalCallIdToContinuationMap<Unit> =
    Result.Success(ConcurrentHashMap())
private val subscribeToIsTrackingContinuations: AndroidExternalCallIdToContinuationMap<Unit> =
    Result.Success(ConcurrentHashMap())
private val subscribeToLocationContinuations: AndroidExternalCallIdToContinuationMap<Unit> =
    Result.Success(ConcurrentHashMap())
private val subscribeToOrdersContinuations: AndroidExternalCallIdToContinuationMap<Unit> =
    Result.Success(ConcurrentHashMap())

/**
 * Every accessor returns the same map instance on each call. A continuation put through one call
 * is therefore found by the removal through another, which is what ties a call to its *Completed
 * effect.
 */
internal fun getAddGeotagContinuations() = addGeotagContinuations
internal fun getAddGeotagExpectedLocationContinuations() = addGeotagExpectedLocationContinuations
internal fun getCancelLocateContinuations() = cancelLocateContinuations
internal fun getCancelSubscriptionToErrorsContinuations() = cancelSubscriptionToErrorsContinuations
internal fun getCancelSubscriptionToIsAvailableContinuations() = cancelSubscriptionToIsAvailableContinuations
internal fun getCancelSubscriptionToIsTrackingContinuations() = cancelSubscriptionToIsTrackingContinuations
internal fun getCancelSubscriptionToLocationContinuations() = cancelSubscriptionToLocationContinuations
internal fun getCancelSubscriptionToOrdersContinuations() = cancelSubscriptionToOrdersContinuations
/**
 * Unlike the others, this accessor and getDeviceIDContinuations add no second get, because each
 * takes its property's own name.
 */
internal fun getAllowMockLocationContinuations() = getAllowMockLocationContinuations
internal fun getGetErrorsContinuations() = getErrorsContinuations
internal fun getDeviceIDContinuations() = getDeviceIDContinuations
internal fun getGetDynamicPublishableKeyContinuations() = getDynamicPublishableKeyContinuations
internal fun getGetIsAvailableContinuations() = getIsAvailableContinuations
/**
 * The example puts its waiting is-tracking call here; the GetIsTrackingCompleted effect with the
 * same id resumes it.
 */
internal fun getGetIsTrackingContinuations() = getIsTrackingContinuations
internal fun getGetLocationContinuations() = getLocationContinuations
internal fun getGetMetadataContinuations() = getMetadataContinuations
internal fun getGetNameContinuations() = getNameContinuations
internal fun getGetOrdersContinuations() = getOrdersContinuations
internal fun getGetWorkerHandleContinuations() = getWorkerHandleContinuations
internal fun getLocateContinuations() = locateContinuations
internal fun getSetAllowMockLocationContinuations() = setAllowMockLocationContinuations
internal fun getSetDynamicPublishableKeyContinuations() = setDynamicPublishableKeyContinuations
internal fun getSetIsAvailableContinuations() = setIsAvailableContinuations
internal fun getSetIsTrackingContinuations() = setIsTrackingContinuations
internal fun getSetMetadataContinuations() = setMetadataContinuations
internal fun getSetNameContinuations() = setNameContinuations
internal fun getSetWorkerHandleContinuations() = setWorkerHandleContinuations
internal fun getSubscribeToErrorsContinuations() = subscribeToErrorsContinuations
internal fun getSubscribeToIsAvailableContinuations() = subscribeToIsAvailableContinuations
internal fun getSubscribeToIsTrackingContinuations() = subscribeToIsTrackingContinuations
internal fun getSubscribeToLocationContinuations() = subscribeToLocationContinuations
internal fun getSubscribeToOrdersContinuations() = subscribeToOrdersContinuations

/** The same maps under the names that the *Ref objects and *Provider objects call. */
internal object ContinuationsKt {
    /**
     * Each function returns the very map behind the matching get* accessor, not a copy. A
     * continuation registered under either name is therefore resumed by the same effect.
     */
    fun getDefaultGetIsTrackingContinuations() = getGetIsTrackingContinuations()
    fun getDefaultGetLocationContinuations() = getGetLocationContinuations()
    fun getDefaultGetMetadataContinuations() = getGetMetadataContinuations()
    fun getDefaultGetNameContinuations() = getGetNameContinuations()
    fun getDefaultGetOrdersContinuations() = getGetOrdersContinuations()
    fun getDefaultGetWorkerHandleContinuations() = getGetWorkerHandleContinuations()
    fun getDefaultLocateContinuations() = getLocateContinuations()
    fun getDefaultSetAllowMockLocationContinuations() = getSetAllowMockLocationContinuations()
    fun getDefaultSetDynamicPublishableKeyContinuations() = getSetDynamicPublishableKeyContinuations()
    fun getDefaultSetIsAvailableContinuations() = getSetIsAvailableContinuations()
    fun getDefaultSetIsTrackingContinuations() = getSetIsTrackingContinuations()
}

/**
 * The remaining default names are top-level functions, not members of ContinuationsKt. They return
 * the same map instances as their get* accessors.
 */
internal fun getDefaultSetMetadataContinuations() = getSetMetadataContinuations()
internal fun getDefaultSetNameContinuations() = getSetNameContinuations()
internal fun getDefaultSetWorkerHandleContinuations() = getSetWorkerHandleContinuations()
internal fun getDefaultSubscribeToErrorsContinuations() = getSubscribeToErrorsContinuations()
internal fun getDefaultSubscribeToIsAvailableContinuations() = getSubscribeToIsAvailableContinuations()
internal fun getDefaultSubscribeToIsTrackingContinuations() = getSubscribeToIsTrackingContinuations()
internal fun getDefaultSubscribeToLocationContinuations() = getSubscribeToLocationContinuations()
/**
 * Like every entry above, this returns the shared map; removing or replacing entries through it
 * affects all callers.
 */
internal fun getDefaultSubscribeToOrdersContinuations() = getSubscribeToOrdersContinuations()
