/*
 * Standard JWT claims (audience, subject, issuer, expiry, issued-at) read by Gson; every one is
 * nullable, so a missing claim stays null.
 */
package ru.jalnotro.sdk.model

import com.google.gson.annotations.SerializedName

internal data class JwtTokenBody(
    @SerializedName("aud")
    val aud: String? = null,

    @SerializedName("sub")
    val sub: String? = null,

    @SerializedName("iss")
    val iss: String? = null,

    @SerializedName("exp")
    val exp: Int? = null,

    @SerializedName("iat")
    val iat: Int? = null
)
