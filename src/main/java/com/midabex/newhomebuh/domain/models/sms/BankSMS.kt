/*
 * Describes how to recognise one bank's SMS: its sender phone numbers, accepted date formats and
 * message templates.
 */
package com.midabex.newhomebuh.domain.models.sms

import kotlinx.serialization.Serializable

@Serializable
data class BankSMS(
    var bankname: String,
    val dateformats: List<String>,
    val id: Int,
    val phones: List<String>,
    val templates: List<Template>
)
