@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
/*
 * Wraps the Float manifest-metadata lookup as a one-argument function object. The HTString
 * overload unwraps the key and delegates to the String overload, which calls
 * AppDataApiKt. The result is a GetManifestMetadataValueResponse<HTFloat> or an AndroidError.
 */
package com.dranetec.sdk.android.runtime

import com.dranetec.sdk.android.Result
import com.dranetec.sdk.android.api.appdata.AppDataApiKt
import com.dranetec.sdk.android.types.AndroidError
import com.dranetec.sdk.android.types.GetManifestMetadataValueResponse
import com.dranetec.sdk.android.types.HTFloat
import com.dranetec.sdk.android.types.HTString
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The arity of 1 passed to FunctionReferenceImpl matches the single key parameter of the wrapped
 * lookup.
 */
internal object ManifestMetadataValueFloatRef :
    (HTString) -> Result<GetManifestMetadataValueResponse<HTFloat>, AndroidError>,
    FunctionReferenceImpl(1, AppDataApiKt::class.java,"getManifestMetadataValueFloat", "getManifestMetadataValueFloat-X0b_bVo(Ljava/lang/String;)Lcom/dranetec/sdk/android/Result;", 1) {
    override fun invoke(key: HTString): Result<GetManifestMetadataValueResponse<HTFloat>, AndroidError> =
        invoke(key.value)

    fun invoke(key: String): Result<GetManifestMetadataValueResponse<HTFloat>, AndroidError> =
        AppDataApiKt.getManifestMetadataValueFloat(key)
}
