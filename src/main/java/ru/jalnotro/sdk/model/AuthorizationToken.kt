/*
 * Token set read from JSON by Gson, which matches keys by the annotations: ssoIdToken comes from
 * id_token and tokenExpiresAtMillis from exp.
 */
package ru.jalnotro.sdk.model

import com.google.gson.annotations.SerializedName

internal data class AuthorizationToken(
    @SerializedName(value = "access_token")
    val accessToken: String,
    @SerializedName(value = "refresh_token")
    val refreshToken: String,
    @SerializedName(value = "id_token")
    val ssoIdToken: String,
    @SerializedName(value = "exp")
    val tokenExpiresAtMillis: Long
)
