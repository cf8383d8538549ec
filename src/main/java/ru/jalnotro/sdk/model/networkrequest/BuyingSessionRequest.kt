package ru.jalnotro.sdk.model.networkrequest

// to map buying session request
data class BuyingSessionRequest(val basket: BuyingSessionRequestBasket)
