@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
/*
 * Wraps the Int manifest-metadata lookup as a function from an HTString key to a result. The
 * HTString invoke unboxes the key, and the String overload forwards it to AppDataApiKt. That call
 * yields a GetManifestMetadataValueResponse<HTInt> or an AndroidError.
 */
package com.dranetec.sdk.android.runtime

import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.api.appdata.AppDataApiKt
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.GetManifestMetadataValueResponse
import com.dranetec.sdk.android.types.HTInt
import com.dranetec.sdk.android.types.HTString
import kotlin.jvm.internal.FunctionReferenceImpl

internal object ManifestMetadataValueIntRef :
    (HTString) -> Result<GetManifestMetadataValueResponse<HTInt>, AndroidError>,
    FunctionReferenceImpl(1, AppDataApiKt::class.java,"getManifestMetadataValueInt", "getManifestMetadataValueInt-X0b_bVo(Ljava/lang/String;)Lcom/dranetec/sdk/android/Result;", 1) {
    override fun invoke(key: HTString): Result<GetManifestMetadataValueResponse<HTInt>, AndroidError> =
        invoke(key.value)

    /**
     * Both invoke paths end here, so the HTString and String forms always return the same result
     * for the same key.
     */
    fun invoke(key: String): Result<GetManifestMetadataValueResponse<HTInt>, AndroidError> =
        AppDataApiKt.getManifestMetadataValueInt(key)
}
