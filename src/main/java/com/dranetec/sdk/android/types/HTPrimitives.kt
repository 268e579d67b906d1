/*
 * The core's scalar values. HTFlex is an unsigned integer in 7-bit groups, least significant
 * first, with the high bit set on every byte but the last. HTInt is four bytes, big-endian.
 * HTBoolean is one byte, 0 or 1. HTString is its UTF-8 byte count as an HTFlex, then the bytes.
 */
package com.dranetec.sdk.android.types

import java.nio.ByteBuffer

data class HTFlex(val value: UInt) : HTPrintable {
    internal object Parser : com.dranetec.sdk.android.types.Parser<HTFlex> {
        /**
         * Adds each byte's low seven bits at the next shift until a byte arrives without the high
         * bit. For example, AC 02 gives 0x2C = 44, then 2 shl 7 = 256, so the value is 300.
         */
        override fun parse(buffer: ByteBuffer): HTFlex {
            var value = 0u
            var shift = 0
            while (true) {
                // Byte.toUInt sign-extends, turning AC into FFFFFFAC; the mask keeps the low eight
                // bits so that the high-bit test works.
                val byte = buffer.get().toUInt() and 0xFFu
                value = value or ((byte and 0x7Fu) shl shift)
                if (byte and 0x80u == 0u) return HTFlex(value)
                shift += 7
            }
        }
    }

    /**
     * Counts one byte for each started group of seven bits: 127 needs 1 byte, 300 needs 2 and
     * UInt.MAX_VALUE needs 5.
     */
    override fun byteCount(): Int {
        var count = 1
        var rest = value shr 7
        while (rest != 0u) {
            count++
            rest = rest shr 7
        }
        return count
    }

    override fun print(buffer: ByteBuffer) {
        var rest = value
        // 300 prints AC (the low bits 44 with the high bit set) and then 02, the same bytes the
        // parser reads back.
        while (rest >= 0x80u) {
            buffer.put(((rest and 0x7Fu) or 0x80u).toByte())
            rest = rest shr 7
        }
        buffer.put(rest.toByte())
    }

    /**
     * Values above Int.MAX_VALUE come out negative, because UInt.toInt keeps the bits.
     */
    fun toInt(): Int = value.toInt()
}

data class HTInt(val value: Int) : HTPrintable {
    internal object Parser : com.dranetec.sdk.android.types.Parser<HTInt> {
        override fun parse(buffer: ByteBuffer): HTInt = HTInt(buffer.getInt())
    }

    override fun byteCount(): Int = Int.SIZE_BYTES

    override fun print(buffer: ByteBuffer) {
        buffer.putInt(value)
    }
}

data class HTBoolean(val value: Boolean) : HTPrintable {
    internal object Parser : com.dranetec.sdk.android.types.Parser<HTBoolean> {
        /**
         * Any nonzero byte reads as true, though print writes only 1 or 0.
         */
        override fun parse(buffer: ByteBuffer): HTBoolean = HTBoolean(buffer.get() != 0.toByte())
    }

    override fun byteCount(): Int = 1

    override fun print(buffer: ByteBuffer) {
        buffer.put(if (value) 1 else 0)
    }
}

data class HTString(val value: String) : HTPrintable {
    internal object Parser : com.dranetec.sdk.android.types.Parser<HTString> {
        override fun parse(buffer: ByteBuffer): HTString {
            // The length counts UTF-8 bytes, not characters: "héllo" has five characters but
            // prints as a flex 6 followed by six bytes.
            val bytes = ByteArray(HTFlex.Parser.parse(buffer).toInt())
            buffer.get(bytes)
            return HTString(bytes.decodeToString())
        }
    }

    /**
     * Encodes the string here and again in print; both encodings give the same byte count, so a
     * buffer sized from this fits.
     */
    override fun byteCount(): Int {
        val size = value.encodeToByteArray().size
        return HTFlex(size.toUInt()).byteCount() + size
    }

    override fun print(buffer: ByteBuffer) {
        val bytes = value.encodeToByteArray()
        HTFlex(bytes.size.toUInt()).print(buffer)
        buffer.put(bytes)
    }
}

/**
 * HTFloat and HTUnit are not HTPrintable; HTUnit serves as the params of plugin requests that take
 * none.
 */
data class HTFloat(val value: Float)

object HTUnit
