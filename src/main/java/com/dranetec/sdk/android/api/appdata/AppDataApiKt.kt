/*
 * The app's manifest meta-data lookups under the names that the ManifestMetadataValue*Ref objects
 * call. Each shares the runtime's lookup of the same type.
 */
package com.dranetec.sdk.android.api.appdata

import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.runtime.getManifestMetadataValueBoolean
import com.dranetec.sdk.android.runtime.getManifestMetadataValueFloat
import com.dranetec.sdk.android.runtime.getManifestMetadataValueInt
import com.dranetec.sdk.android.runtime.getManifestMetadataValueString
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.GetManifestMetadataValueResponse
import com.dranetec.sdk.android.types.HTBoolean
import com.dranetec.sdk.android.types.HTFloat
import com.dranetec.sdk.android.types.HTInt
import com.dranetec.sdk.android.types.HTString

/**
 * Each lookup wraps the key in HTString and passes it to the runtime lookup of the same type,
 * which answers with a nullable raw value. A non-null value is wrapped in its HT type. A null,
 * such as an absent key, stays null inside the response rather than becoming a Failure. A Failure
 * from the runtime passes through map unchanged.
 */
internal object AppDataApiKt {
    /**
     * For example, a meta-data entry true gives
     * Success(GetManifestMetadataValueResponse(HTBoolean(true))), and an absent key gives
     * Success(GetManifestMetadataValueResponse(null)).
     */
    fun getManifestMetadataValueBoolean(key: String): Result<GetManifestMetadataValueResponse<HTBoolean>, AndroidError> =
        getManifestMetadataValueBoolean(HTString(key)).map { GetManifestMetadataValueResponse(it?.let(::HTBoolean)) }

    fun getManifestMetadataValueFloat(key: String): Result<GetManifestMetadataValueResponse<HTFloat>, AndroidError> =
        getManifestMetadataValueFloat(HTString(key)).map { GetManifestMetadataValueResponse(it?.let(::HTFloat)) }

    fun getManifestMetadataValueInt(key: String): Result<GetManifestMetadataValueResponse<HTInt>, AndroidError> =
        getManifestMetadataValueInt(HTString(key)).map { GetManifestMetadataValueResponse(it?.let(::HTInt)) }

    fun getManifestMetadataValueString(key: String): Result<GetManifestMetadataValueResponse<HTString>, AndroidError> =
        getManifestMetadataValueString(HTString(key)).map { GetManifestMetadataValueResponse(it?.let(::HTString)) }
}
