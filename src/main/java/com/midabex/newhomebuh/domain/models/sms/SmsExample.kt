/*
 * Pairs one address with a read-only list of message texts.
 */
package com.midabex.newhomebuh.domain.models.sms

data class SmsExample (
    val address: String,
    val sms: List<String>,
)
