package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName

// to map buying session from api
data class BuyingSession(
	@SerializedName("session_id")
	val sessionId: String
)
