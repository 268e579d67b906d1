/*
 * The user callbacks of the public API's subscriptions, one map per kind, keyed by the CallbackId
 * that the subscription gave the core. *Value effects run them; Remove*Callback effects drop them.
 */
package com.dranetec.sdk.android.runtime

import com.dranetec.sdk.android.DraneTec
import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.CallbackId
import java.util.concurrent.ConcurrentHashMap

internal typealias Callbacks<T> = Result<MutableMap<CallbackId, (T) -> Unit>, AndroidError>

private val locateCallbacks: Callbacks<Result<DraneTec.Location, Set<DraneTec.Error>>> =
    Result.Success(ConcurrentHashMap())
private val subscribeToErrorsCallbacks: Callbacks<Set<DraneTec.Error>> = Result.Success(ConcurrentHashMap())
private val subscribeToIsAvailableCallbacks: Callbacks<Boolean> = Result.Success(ConcurrentHashMap())
private val subscribeToIsTrackingCallbacks: Callbacks<Boolean> = Result.Success(ConcurrentHashMap())
private val subscribeToLocationCallbacks: Callbacks<Result<DraneTec.Location, DraneTec.LocationError>> =
    Result.Success(ConcurrentHashMap())
private val subscribeToOrdersCallbacks: Callbacks<DraneTec.OrdersMap> = Result.Success(ConcurrentHashMap())

internal fun getLocateCallbacks() = locateCallbacks
internal fun getSubscribeToErrorsCallbacks() = subscribeToErrorsCallbacks
internal fun getSubscribeToIsAvailableCallbacks() = subscribeToIsAvailableCallbacks
internal fun getSubscribeToIsTrackingCallbacks() = subscribeToIsTrackingCallbacks
internal fun getSubscribeToLocationCallbacks() = subscribeToLocationCallbacks
internal fun getSubscribeToOrdersCallbacks() = subscribeToOrdersCallbacks

/** The same maps under the names that the *Ref objects and *Provider objects call. */
internal object CallbacksKt {
    fun getDefaultLocateCallbacks() = getLocateCallbacks()
}

internal fun getDefaultSubscribeToErrorsCallbacks() = getSubscribeToErrorsCallbacks()
internal fun getDefaultSubscribeToIsAvailableCallbacks() = getSubscribeToIsAvailableCallbacks()
internal fun getDefaultSubscribeToIsTrackingCallbacks() = getSubscribeToIsTrackingCallbacks()
internal fun getDefaultSubscribeToLocationCallbacks() = getSubscribeToLocationCallbacks()
internal fun getDefaultSubscribeToOrdersCallbacks() = getSubscribeToOrdersCallbacks()
