/*
 * Holds a receipt's timestamp, line items, total sum and user fields, and can be serialized by
 * both kotlinx.serialization and java.io.
 */
package com.midabex.newhomebuh.domain.models.qr.qrui

import kotlinx.serialization.Serializable

@Serializable
data class Receipt(
    val dateTime: Long,
    val items: List<ReceiptItem>,
    override val sum: Double,
    val user: String,
    val userInn: String
) : ReceiptBase, java.io.Serializable
