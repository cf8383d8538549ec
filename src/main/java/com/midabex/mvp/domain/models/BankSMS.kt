/*
 * Serializable bank record grouping phones, date formats and templates; only bankname can be
 * reassigned.
 */
package com.midabex.mvp.domain.models

import kotlinx.serialization.Serializable

@Serializable
data class BankSMS(
    var bankname: String,
    val dateformats: List<String>,
    val id: Int,
    val phones: List<String>,
    val templates: List<Template>
)
