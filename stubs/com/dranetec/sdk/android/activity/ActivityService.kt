/*
 * STAND-IN for the device's activity recognition service, which can't be had here. The app hands
 * it each activity through report; while subscribed, it passes the activity on to the subscriber.
 */
package com.dranetec.sdk.android.activity

class ActivityService {
    @Volatile
    private var onUpdate: ((Result<String>) -> Unit)? = null

    fun subscribe(
        updatePeriodMillis: Long,
        onUpdate: (Result<String>) -> Unit,
        onSubscribed: (Result<Unit>) -> Unit
    ) {
        this.onUpdate = onUpdate
        onSubscribed(Result.success(Unit))
    }

    fun unsubscribe(onDone: (Result<Unit>) -> Unit) {
        onUpdate = null
        onDone(Result.success(Unit))
    }

    fun report(activity: String) {
        onUpdate?.invoke(Result.success(activity))
    }
}
