/*
 * Encodes ServiceCallbackEvent in a tagged binary form. Tag 0 is OnTaskRemoved with no payload.
 * Tag 1 is OnTrimMemory, followed by its HTInt.
 */
package com.dranetec.sdk.android.types

import java.nio.ByteBuffer

sealed class ServiceCallbackEvent: HTPrintable {
  internal object Parser: com.dranetec.sdk.android.types.Parser<ServiceCallbackEvent> {
    // The leading flex tag selects the variant; OnTrimMemory carries an HTInt payload.
    override fun parse(buffer: ByteBuffer): ServiceCallbackEvent =
      when (HTFlex.Parser.parse(buffer).toInt()) {
        0 -> ServiceCallbackEvent.OnTaskRemoved
        1 -> ServiceCallbackEvent.OnTrimMemory(
          HTInt.Parser.parse(buffer)
        )
        else -> throw UnsupportedOperationException("Unknown tag for ServiceCallbackEvent")
      }
  }

  /**
   * The size is the flex tag length, plus the HTInt's size for OnTrimMemory.
   */
  override fun byteCount(): Int = when (this) {
        is ServiceCallbackEvent.OnTaskRemoved -> HTFlex(0u).byteCount()
        is ServiceCallbackEvent.OnTrimMemory -> HTFlex(1u).byteCount() + hTInt.byteCount()
  }

  override fun print(buffer: ByteBuffer): Unit {
    when (this) {
        is ServiceCallbackEvent.OnTaskRemoved -> HTFlex(0u).print(buffer)
        is ServiceCallbackEvent.OnTrimMemory -> {
          // The tag comes before the integer so parse can choose the variant before it reads the
          // payload.
          HTFlex(1u).print(buffer)
          hTInt.print(buffer)
        }
    }
  }

  /**
   * The tags 0 and 1 used in parse, byteCount and print must stay matched to these two variants.
   */
  object OnTaskRemoved: ServiceCallbackEvent()
  data class OnTrimMemory(val hTInt: HTInt): ServiceCallbackEvent()
}
