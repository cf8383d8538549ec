/*
 * Holds the scanned receipt. loadReceipt remembers which item to highlight, converts the code
 * string, decodes it as JSON into QRAPI and publishes it as QrScanned.
 */
package com.midabex.newhomebuh.presentation.qrcode.viewreceipt

import app.common.DateUtils
import app.ui.base.BaseViewModel
import app.ui.base.state.QrState

import com.midabex.newhomebuh.domain.models.qr.qrapi.QRAPI

import kotlinx.serialization.json.Json

class ReceiptViewModel : BaseViewModel<QrState>() {
    var qrApi: QRAPI? = null
    var itemNum: Int? = null
        private set

    fun loadReceipt(code: String?, itemNum : Int) {
        this.itemNum = itemNum

        // When the conversion yields null, nothing is decoded and the state stays unchanged;
        // malformed JSON makes decodeFromString throw.
        DateUtils.convertDateString(code)?.apply {
            qrApi = Json.decodeFromString(
                QRAPI.serializer(), this)

            qrApi?.let {
                state.value = QrState.QrScanned(it)
            }
        }
    }
}
