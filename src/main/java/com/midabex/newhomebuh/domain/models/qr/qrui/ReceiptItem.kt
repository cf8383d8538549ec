/*
 * Represents one receipt line. Only name is a var, so it is the one field that can change after
 * the item is built.
 */
package com.midabex.newhomebuh.domain.models.qr.qrui

import kotlinx.serialization.Serializable

@Serializable
data class ReceiptItem(
    val id: Int,
    var name: String,
    val price: Int,
    val quantity: Double,
    val sum: Double
) : java.io.Serializable
