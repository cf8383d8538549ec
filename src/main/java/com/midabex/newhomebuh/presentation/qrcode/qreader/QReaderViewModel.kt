package com.midabex.newhomebuh.presentation.qrcode.qreader

import android.content.Context
import android.os.Bundle
import android.text.format.DateFormat
import androidx.lifecycle.viewModelScope
import app.common.DateUtils
import app.receipt.mapping.ReceiptMapper
import app.receipt.sms.QrReceiptFetcher
import app.ui.base.BaseViewModel
import app.ui.base.state.DetailState
import com.midabex.newhomebuh.data.repository.DatabaseRepository
import com.midabex.newhomebuh.domain.models.qr.qrapi.QRAPI
import kotlinx.coroutines.launch
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Turns a receipt QR code (t=...&s=...&fn=...&i=...&fp=...&n=...), typed or scanned, into the
 * receipt screen. The states the scanner screen shows:
 * Idle while the check service is asked, Opened with the fetched receipt, Restored with the saved
 * receipt when the code is saved already, Updated for a code that is no receipt code, Failed when the request failed
 * (a tap retries), Closed / Refreshing / Cancelled / Deleting for the service's refusals
 * (not found, not validated, too old, service unavailable), Saving to scan again, Named with a
 * code built from manual input and Dismissed when that input is incomplete.
 */
class QReaderViewModel(
    private val qrReceiptFetcher: QrReceiptFetcher,
    private val databaseRepository: DatabaseRepository,
    private val receiptValidator: ReceiptValidator
) : BaseViewModel<DetailState>() {

    /** The code last sent to the check service, for retryProcessing. */
    private var lastCode: String? = null

    fun processQrCode(code: String) {
        lastCode = code
        val fields = parseFields(code)
        val result = receiptValidator.validate(
            fields["t"] ?: "", fields["n"] ?: "", fields["s"] ?: "",
            fields["fn"] ?: "", fields["i"] ?: "", fields["fp"] ?: ""
        )
        if (result is ReceiptValidator.ValidationResult.Invalid) {
            state.value = DetailState.Updated
            return
        }
        if (databaseRepository.existsQrCode(code)) {
            state.value = savedReceiptState(code)
            return
        }
        state.value = DetailState.Idle
        viewModelScope.launch {
            val response = qrReceiptFetcher.fetchReceipt(code)
            val ticket = response?.ticket
            state.value = when {
                response == null -> DetailState.Failed
                ticket != null -> DetailState.Opened(receiptBundle(ticket, code))
                else -> refusalState(response.code)
            }
        }
    }

    fun retryProcessing() {
        lastCode?.let { processQrCode(it) }
    }

    fun scanAgain() {
        state.value = DetailState.Saving
    }

    fun resetState() {
        state.value = DetailState.Saving
    }

    /**
     * A receipt shared as a file: json is its "receipt" object, code the QR code built from it.
     * It is read here, without asking the check service.
     */
    fun parseQr(json: String, code: String) {
        lastCode = code
        if (databaseRepository.existsQrCode(code)) {
            state.value = savedReceiptState(code)
            return
        }
        val qrApi = try {
            qrReceiptFetcher.parseQrJson(json, code, FNSFirstTry = false)
        } catch (e: Exception) {
            null
        }
        state.value = if (qrApi != null) DetailState.Opened(receiptBundle(qrApi, code))
        else DetailState.Updated
    }

    /**
     * The manual-entry sheet has the six fields of a receipt code: date and time, operation type
     * (its name, as in DateUtils' types), total, FN, FD and FPD. The date comes as the sheet's
     * pickers write it, in the device's date and time formats.
     */
    fun submitManualReceipt(
        date: String,
        type: String,
        cardSum: String,
        cashSum: String,
        bonusSum: String,
        improveSum: String,
        context: Context
    ) {
        val result = receiptValidator.validate(date, type, cardSum, cashSum, bonusSum, improveSum)
        val typeId = DateUtils.getTransactionTypes()[type.trim()]
        val dateTime = parseManualDate(date, context)
        if (result is ReceiptValidator.ValidationResult.Invalid || typeId == null || dateTime == null) {
            state.value = DetailState.Dismissed
            return
        }
        val total = cardSum.trim().replace(',', '.')
        state.value = DetailState.Named(
            "t=$dateTime&s=$total&fn=${cashSum.trim()}&i=${bonusSum.trim()}&fp=${improveSum.trim()}&n=$typeId"
        )
    }

    /** "dd.MM.yyyy HH:mm" in the device's formats becomes the code's "yyyyMMdd'T'HHmm". */
    private fun parseManualDate(date: String, context: Context): String? {
        val parts = date.trim().split(" ", limit = 2)
        if (parts.size < 2) return null
        return try {
            val day = DateFormat.getDateFormat(context).parse(parts[0])
            val time = DateFormat.getTimeFormat(context).parse(parts[1])
            if (day == null || time == null) return null
            SimpleDateFormat("yyyyMMdd", Locale.US).format(day) + "T" +
                    SimpleDateFormat("HHmm", Locale.US).format(time)
        } catch (e: ParseException) {
            null
        }
    }

    private fun parseFields(code: String): Map<String, String> =
        code.split("&").mapNotNull { part ->
            val pair = part.split("=", limit = 2)
            if (pair.size == 2) pair[0].trim() to pair[1].trim() else null
        }.toMap()

    /**
     * A code saved already opens the saved receipt (the extras ViewReceiptActivity reads: its JSON
     * as "code", no item picked); Created when its JSON cannot be read.
     */
    private fun savedReceiptState(code: String): DetailState {
        val json = databaseRepository.getQrJsonByCode(code) ?: return DetailState.Created
        return DetailState.Restored(Bundle().apply {
            putString("code", json)
            putInt("itemNum", 0)
        })
    }

    /** The extras ReceiptActivity reads: the receipt, the service's answer and the code. */
    private fun receiptBundle(qrApi: QRAPI, code: String) = Bundle().apply {
        putSerializable("receipt", ReceiptMapper.toReceipt(qrApi))
        putSerializable("qrapi", qrApi)
        putString("qrcode", code)
    }

    /** The service answers like HTTP; anything it refuses other than these is a failed check. */
    private fun refusalState(code: Int): DetailState = when (code) {
        404 -> DetailState.Closed
        406 -> DetailState.Refreshing
        410 -> DetailState.Cancelled
        in 500..599 -> DetailState.Deleting
        else -> DetailState.Failed
    }
}
