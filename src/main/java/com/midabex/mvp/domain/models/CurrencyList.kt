/*
 * Mutable record whose id and nameTicket can both be reassigned after construction.
 */
package com.midabex.mvp.domain.models

data class CurrencyList(
    var id: Int,
    var nameTicket: String
)
