package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName

// request body carrying the authorization code
data class AuthorizationTokenRequest(
        @SerializedName("authorization_code")
        val accessToken: String
)
