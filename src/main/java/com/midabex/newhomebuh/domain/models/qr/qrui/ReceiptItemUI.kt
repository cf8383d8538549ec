/*
 * Pairs a receipt line with category and subcategory names and ids. Like Receipt it supplies the
 * ReceiptBase sum, but it has no serialization support.
 */
package com.midabex.newhomebuh.domain.models.qr.qrui

data class ReceiptItemUI(
    override val sum: Double,
    val id: Int,
    val name: String,
    val price: Int,
    val quantity: Double,
    val category: String,
    val subCategory: String,
    val categoryId: Int,
    val subCategoryId: Int
) : ReceiptBase
