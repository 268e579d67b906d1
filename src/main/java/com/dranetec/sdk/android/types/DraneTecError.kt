/*
 * Encodes and decodes DraneTecError as a tagged binary value. A flex-encoded tag from 0 to 4
 * comes first. Location and Permissions follow it with their nested error's own encoding. Parser,
 * byteCount and print must give each variant the same tag, because parse reads back exactly what
 * print writes, and the buffer position advances as each part is read.
 */
package com.dranetec.sdk.android.types

import java.nio.ByteBuffer

sealed class DraneTecError: HTPrintable {
  object BlockedFromRunning: DraneTecError()
  object InvalidPublishableKey: DraneTecError()
  object NoExemptionFromBackgroundStartRestrictions: DraneTecError()
  data class Location(val draneTecErrorLocation: DraneTecErrorLocation): DraneTecError()
  data class Permissions(val draneTecErrorPermission: DraneTecErrorPermission): DraneTecError()

  /**
   * An unknown tag throws UnsupportedOperationException instead of falling back to a default
   * variant.
   */
  internal object Parser: com.dranetec.sdk.android.types.Parser<DraneTecError> {
    // The leading flex tag selects the variant; payload-carrying variants follow it.
    override fun parse(buffer: ByteBuffer): DraneTecError =
      when (HTFlex.Parser.parse(buffer).toInt()) {
        0 -> DraneTecError.BlockedFromRunning
        1 -> DraneTecError.InvalidPublishableKey
        2 -> DraneTecError.NoExemptionFromBackgroundStartRestrictions
        3 -> DraneTecError.Location(
          DraneTecErrorLocation.Parser.parse(buffer)
        )
        4 -> DraneTecError.Permissions(
          DraneTecErrorPermission.Parser.parse(buffer)
        )
        else -> throw UnsupportedOperationException("Unknown tag for DraneTecError")
      }
  }

  /**
   * The size is the tag's flex length plus, for payload variants, the nested error's size. For
   * example, Location is HTFlex(3u).byteCount() plus draneTecErrorLocation.byteCount().
   */
  override fun byteCount(): Int = when (this) {
        is DraneTecError.BlockedFromRunning -> HTFlex(0u).byteCount()
        is DraneTecError.InvalidPublishableKey -> HTFlex(1u).byteCount()
        is DraneTecError.NoExemptionFromBackgroundStartRestrictions -> HTFlex(2u).byteCount()
        is DraneTecError.Location -> HTFlex(3u).byteCount() + draneTecErrorLocation.byteCount()
        is DraneTecError.Permissions -> HTFlex(4u).byteCount() + draneTecErrorPermission.byteCount()
  }

  override fun print(buffer: ByteBuffer): Unit {
    when (this) {
        is DraneTecError.BlockedFromRunning -> HTFlex(0u).print(buffer)
        is DraneTecError.InvalidPublishableKey -> HTFlex(1u).print(buffer)
        is DraneTecError.NoExemptionFromBackgroundStartRestrictions -> HTFlex(2u).print(buffer)
        is DraneTecError.Location -> {
          // The tag must be written before the payload, in the same order parse reads them.
          HTFlex(3u).print(buffer)
          draneTecErrorLocation.print(buffer)
        }
        is DraneTecError.Permissions -> {
          HTFlex(4u).print(buffer)
          draneTecErrorPermission.print(buffer)
        }
    }
  }
}
