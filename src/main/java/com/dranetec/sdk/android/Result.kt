/*
 * The outcome of an SDK or platform call: a Success with its value or a Failure with its error.
 * Both sides are covariant, so Result.Success(x) and Result.Failure(e) meet in one type.
 */
package com.dranetec.sdk.android

sealed class Result<out S, out F> {
    data class Success<out S>(val success: S) : Result<S, Nothing>()
    data class Failure<out F>(val failure: F) : Result<Nothing, F>()

    fun <T> map(transform: (S) -> T): Result<T, F> = when (this) {
        is Success -> Success(transform(success))
        is Failure -> this
    }

    fun <G> mapFailure(transform: (F) -> G): Result<S, G> = when (this) {
        is Success -> this
        is Failure -> Failure(transform(failure))
    }

    fun <T> flatMap(transform: (S) -> Result<T, @UnsafeVariance F>): Result<T, F> = when (this) {
        is Success -> transform(success)
        is Failure -> this
    }
}
