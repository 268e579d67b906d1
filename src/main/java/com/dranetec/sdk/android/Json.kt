/*
 * A JSON value as the public API hands it out, converted from the core's HTJson by toPublicType.
 */
package com.dranetec.sdk.android

import com.dranetec.sdk.android.types.HTJson

sealed class Json {
    object Null : Json()
    data class Bool(val value: Boolean) : Json()
    data class Number(val value: Double) : Json()
    data class Str(val value: String) : Json()
    data class Array(val values: List<Json>) : Json()
    data class Object(val map: Map<String, Json>) : Json()
}

fun HTJson.toPublicType(): Json = when (this) {
    is HTJson.Null -> Json.Null
    is HTJson.Bool -> Json.Bool(hTBoolean.value)
    is HTJson.Number -> Json.Number(value)
    is HTJson.Str -> Json.Str(hTString.value)
    is HTJson.Array -> Json.Array(hTList.value.map { it.toPublicType() })
    is HTJson.Object -> Json.Object(hTMap.value.map { it.key.value to it.value.toPublicType() }.toMap())
}
