/*
 * Pairs a numeric id and a QR code string with one QRAPI value.
 */
package com.midabex.newhomebuh.domain.models.qr

import com.midabex.newhomebuh.domain.models.qr.qrapi.QRAPI

data class QRCodeModel(
    val id: Long,
    val qrCode: String,
    val qrJson: QRAPI
)
