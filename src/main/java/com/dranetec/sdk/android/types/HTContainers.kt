/*
 * The core's composite values. HTResult prints a flex tag, 0 for Success and 1 for Failure, then
 * the value of that side.
 */
package com.dranetec.sdk.android.types

import com.dranetec.sdk.android.Result
import java.nio.ByteBuffer

sealed class HTResult<out S, out F> {
    data class Success<out S>(val success: S) : HTResult<S, Nothing>()
    data class Failure<out F>(val failure: F) : HTResult<Nothing, F>()

    class Parser<S, F>(
        private val successParser: com.dranetec.sdk.android.types.Parser<S>,
        private val failureParser: com.dranetec.sdk.android.types.Parser<F>,
    ) : com.dranetec.sdk.android.types.Parser<HTResult<S, F>> {
        /**
         * Reads the tag, then hands the same buffer to that side's parser, which must start right
         * after the tag. For Parser(HTBoolean.Parser, HTInt.Parser), the bytes 01 00 00 00 07 read
         * tag 1 and then HTInt(7), giving Failure(HTInt(7)). Tags 2 and above throw.
         */
        override fun parse(buffer: ByteBuffer): HTResult<S, F> =
            when (HTFlex.Parser.parse(buffer).toInt()) {
                0 -> Success(successParser.parse(buffer))
                1 -> Failure(failureParser.parse(buffer))
                else -> throw UnsupportedOperationException("Unknown tag for HTResult")
            }
    }
}

/**
 * The tag always takes one byte, since 0 and 1 are below 128, so the size is 1 plus the size of
 * the side. It must agree with print so that a buffer sized from it fits.
 */
fun <S : HTPrintable, F : HTPrintable> HTResult<S, F>.byteCount(): Int = when (this) {
    is HTResult.Success -> HTFlex(0u).byteCount() + success.byteCount()
    is HTResult.Failure -> HTFlex(1u).byteCount() + failure.byteCount()
}

fun <S : HTPrintable, F : HTPrintable> HTResult<S, F>.print(buffer: ByteBuffer) {
    when (this) {
        is HTResult.Success -> {
            HTFlex(0u).print(buffer)
            success.print(buffer)
        }
        is HTResult.Failure -> {
            HTFlex(1u).print(buffer)
            failure.print(buffer)
        }
    }
}

/**
 * Maps side for side onto Result; toHtResult below does the reverse.
 */
fun <S, F> HTResult<S, F>.toResult(): Result<S, F> = when (this) {
    is HTResult.Success -> Result.Success(success)
    is HTResult.Failure -> Result.Failure(failure)
}

fun <S, F> Result<S, F>.toHtResult(): HTResult<S, F> = when (this) {
    is Result.Success -> HTResult.Success(success)
    is Result.Failure -> HTResult.Failure(failure)
}

sealed class HTOptional<out T> {
    data class Some<out T>(val value: T) : HTOptional<T>()

    /**
     * None is a class, so several instances can exist. equals treats any two of them as equal, and
     * hashCode is a constant 0 to match, so data classes that hold a fresh HTOptional.None() still
     * compare equal.
     */
    class None : HTOptional<Nothing>() {
        override fun equals(other: Any?): Boolean = other is None
        override fun hashCode(): Int = 0
        override fun toString(): String = "None"
    }
}

data class HTSet<out T>(val value: Set<T>)

data class HTList<out T>(val value: List<T>)

data class HTMap<K, out V>(val value: Map<K, V>)

/**
 * Numbers are Doubles, so integers above 2^53 lose precision.
 */
sealed class HTJson {
    object Null : HTJson()
    data class Bool(val hTBoolean: HTBoolean) : HTJson()
    data class Number(val value: Double) : HTJson()
    data class Str(val hTString: HTString) : HTJson()
    data class Array(val hTList: HTList<HTJson>) : HTJson()
    data class Object(val hTMap: HTMap<HTString, HTJson>) : HTJson()
}
