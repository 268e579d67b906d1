@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
/*
 * Turns the Boolean manifest-metadata lookup in AppDataApiKt into a function object keyed by an
 * HTString. The HTString-typed invoke unwraps the key and hands the plain String to the second
 * overload, which performs the lookup and returns either a
 * GetManifestMetadataValueResponse<HTBoolean> or an AndroidError.
 */
package com.dranetec.sdk.android.runtime

import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.api.appdata.AppDataApiKt
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.GetManifestMetadataValueResponse
import com.dranetec.sdk.android.types.HTBoolean
import com.dranetec.sdk.android.types.HTString
import kotlin.jvm.internal.FunctionReferenceImpl

internal object ManifestMetadataValueBooleanRef :
    (HTString) -> Result<GetManifestMetadataValueResponse<HTBoolean>, AndroidError>,
    FunctionReferenceImpl(1, AppDataApiKt::class.java,"getManifestMetadataValueBoolean", "getManifestMetadataValueBoolean-X0b_bVo(Ljava/lang/String;)Lcom/dranetec/sdk/android/Result;", 1) {
    override fun invoke(key: HTString): Result<GetManifestMetadataValueResponse<HTBoolean>, AndroidError> =
        invoke(key.value)

    /**
     * Accepts the raw String key, so a caller that already holds it unwrapped can skip building an
     * HTString.
     */
    fun invoke(key: String): Result<GetManifestMetadataValueResponse<HTBoolean>, AndroidError> =
        AppDataApiKt.getManifestMetadataValueBoolean(key)
}
