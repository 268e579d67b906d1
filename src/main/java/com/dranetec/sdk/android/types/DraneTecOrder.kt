/*
 * Serializes an order as its geofence result followed by its handle string, with no tag or length
 * prefix of its own.
 */
package com.dranetec.sdk.android.types

import java.nio.ByteBuffer

data class DraneTecOrder private constructor (
  val isInsideGeofence: HTResult<HTBoolean, DraneTecLocationError>,
  val orderHandle: HTString,
): HTPrintable {
  internal object Parser: com.dranetec.sdk.android.types.Parser<DraneTecOrder> {
    override fun parse(buffer: ByteBuffer): DraneTecOrder =
      DraneTecOrder(
        HTResult.Parser(
          HTBoolean.Parser,
          DraneTecLocationError.Parser,
        ).parse(buffer),
        HTString.Parser.parse(buffer)
      )
  }

  override fun byteCount(): Int =
    isInsideGeofence.byteCount() + orderHandle.byteCount()

  override fun print(buffer: ByteBuffer): Unit {
    // This field order must match Parser.parse: the result first, then the handle.
    isInsideGeofence.print(buffer)
    orderHandle.print(buffer)
  }
}
