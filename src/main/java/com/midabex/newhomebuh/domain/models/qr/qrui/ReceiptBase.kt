package com.midabex.newhomebuh.domain.models.qr.qrui

/**
 * What a whole receipt and one receipt line have in common: the sum, which the duplicate check
 * in DatabaseRepository compares against saved expenses.
 */
interface ReceiptBase {
    val sum: Double
}
