/*
 * Mutable pairing of an id with a nameTicket string; both fields can be reassigned.
 */
package com.midabex.newhomebuh.domain.models

data class CurrencyList (
    var id: Int,
    var nameTicket: String,
)
