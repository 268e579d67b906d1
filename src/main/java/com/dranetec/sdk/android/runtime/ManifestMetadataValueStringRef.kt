@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
/*
 * Wraps the String manifest-metadata lookup so that it can be passed around as an (HTString) ->
 * Result value. invoke unwraps the key and delegates to the String overload, which calls
 * AppDataApiKt. The value found comes back wrapped as an HTString.
 */
package com.dranetec.sdk.android.runtime

import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.api.appdata.AppDataApiKt
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.GetManifestMetadataValueResponse
import com.dranetec.sdk.android.types.HTString
import kotlin.jvm.internal.FunctionReferenceImpl

internal object ManifestMetadataValueStringRef :
    (HTString) -> Result<GetManifestMetadataValueResponse<HTString>, AndroidError>,
    FunctionReferenceImpl(1, AppDataApiKt::class.java,"getManifestMetadataValueString", "getManifestMetadataValueString-X0b_bVo(Ljava/lang/String;)Lcom/dranetec/sdk/android/Result;", 1) {
    override fun invoke(key: HTString): Result<GetManifestMetadataValueResponse<HTString>, AndroidError> =
        invoke(key.value)

    /**
     * Receives the key already unwrapped from its HTString by the overload above.
     */
    fun invoke(key: String): Result<GetManifestMetadataValueResponse<HTString>, AndroidError> =
        AppDataApiKt.getManifestMetadataValueString(key)
}
