/*
 * The binary form of the core's values: a value that can be printed knows its size and writes
 * itself; a Parser reads one value back and leaves the buffer just past it.
 */
package com.dranetec.sdk.android.types

import java.nio.ByteBuffer

interface HTPrintable {
    fun byteCount(): Int
    fun print(buffer: ByteBuffer)
}

interface Parser<T> {
    fun parse(buffer: ByteBuffer): T
}

/** A value printed as its flex tag alone, its index among its type's variants. */
interface HTTag : HTPrintable {
    val ordinal: Int

    override fun byteCount(): Int = HTFlex(ordinal.toUInt()).byteCount()

    override fun print(buffer: ByteBuffer) = HTFlex(ordinal.toUInt()).print(buffer)
}

/** Reads a flex tag and gives the variant of that index, for the tag-only enums. */
internal fun <T> parseTag(buffer: ByteBuffer, variants: List<T>, typeName: String): T =
    variants.getOrNull(HTFlex.Parser.parse(buffer).toInt())
        ?: throw UnsupportedOperationException("Unknown tag for $typeName")
