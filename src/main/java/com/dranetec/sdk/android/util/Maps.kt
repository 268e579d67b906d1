/*
 * Registry lookups as Results.
 */
package com.dranetec.sdk.android.util

import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.AndroidSystemApi

/** The value under key, or Failure(NullResult(Plugin)) when nothing is registered there. */
fun <K, V> Map<K, V>.getAsResult(key: K): Result<V, AndroidError> =
    this[key]?.let { Result.Success(it) } ?: Result.Failure(AndroidError.NullResult(AndroidSystemApi.Plugin))
