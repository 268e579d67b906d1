/*
 * Checks the SDK's binary encoding by printing each value into a ByteBuffer and reading it back
 * with its Parser. Each value must come back equal, and no bytes may be left unread. Orders are
 * first built from hand-printed bytes, because parsing is the only way to make one. Further tests
 * check how the flex size grows, that unknown tags are rejected, and what ensureIsInitialized
 * returns.
 */
package com.dranetec.sdk.android.types

import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.runtime.ensureIsInitialized
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class EncodingTest {
    private fun <T : HTPrintable> roundTrip(value: T, parser: Parser<T>) {
        // Eight spare bytes let print write past what byteCount claims without overflowing, so the
        // position assertion below reports the mismatch.
        val buffer = ByteBuffer.allocate(value.byteCount() + 8)
        value.print(buffer)
        assertEquals("byteCount of $value", value.byteCount(), buffer.position())
        // Flip sets the limit to the bytes written, so the parser cannot read past them and the
        // remaining-bytes check means it consumed exactly that much.
        buffer.flip()
        assertEquals(value, parser.parse(buffer))
        assertEquals("the buffer ends where $value ends", 0, buffer.remaining())
    }

    /** An order can only be made by its Parser: from bytes. */
    private fun order(result: HTResult<HTBoolean, DraneTecLocationError>, handle: String): DraneTecOrder {
        val buffer = ByteBuffer.allocate(256)
        result.print(buffer)
        HTString(handle).print(buffer)
        // The bytes are the result followed by the handle, so the Parser expects them in that
        // order.
        return DraneTecOrder.Parser.parse(buffer.flip())
    }

    @Test
    fun eachValueParsesBackToWhatPrintWrote() {
        listOf(
            DraneTecError.BlockedFromRunning,
            DraneTecError.InvalidPublishableKey,
            DraneTecError.NoExemptionFromBackgroundStartRestrictions,
            DraneTecError.Location(DraneTecErrorLocation.Mocked),
            DraneTecError.Permissions(DraneTecErrorPermission.BackgroundLocationDenied),
        ).forEach { roundTrip(it, DraneTecError.Parser) }
        roundTrip(order(HTResult.Success(HTBoolean(true)), "order-é"), DraneTecOrder.Parser)
        roundTrip(order(HTResult.Failure(DraneTecLocationError.Timeout), "o"), DraneTecOrder.Parser)
        roundTrip(ServiceCallbackEvent.OnTaskRemoved, ServiceCallbackEvent.Parser)
        roundTrip(ServiceCallbackEvent.OnTrimMemory(HTInt(-80)), ServiceCallbackEvent.Parser)
    }

    @Test
    fun flexTakesMoreBytesAsTheValueGrows() {
        // The expected sizes fit 7 value bits per byte: 127 needs one byte, 128 needs two, 16,384
        // needs three, and all 32 bits of UInt.MAX_VALUE need five.
        listOf(0u, 127u, 128u, 16_383u, 16_384u, UInt.MAX_VALUE).zip(listOf(1, 1, 2, 2, 3, 5))
            .forEach { (value, size) ->
                assertEquals(size, HTFlex(value).byteCount())
                roundTrip(HTFlex(value), HTFlex.Parser)
            }
        roundTrip(order(HTResult.Success(HTBoolean(false)), "x".repeat(200)), DraneTecOrder.Parser)
    }

    @Test
    fun anUnknownTagThrows() {
        listOf<Parser<*>>(
            DraneTecError.Parser,
            ServiceCallbackEvent.Parser,
            DraneTecErrorLocation.Parser,
            HTResult.Parser(HTBoolean.Parser, DraneTecLocationError.Parser),
        ).forEach { parser ->
            assertThrows(UnsupportedOperationException::class.java) {
                // A lone byte 9 is read as the tag, and every listed parser must throw on it.
                parser.parse(ByteBuffer.wrap(byteArrayOf(9)))
            }
        }
    }

    @Test
    fun ensureIsInitializedFailsOnlyOnNull() {
        // The type argument is written out because null gives nothing to infer it from.
        assertEquals(Result.Failure(AndroidError.InitializationFailed), ensureIsInitialized<Int>(null))
        assertEquals(Result.Success(0), ensureIsInitialized(0))
    }
}
