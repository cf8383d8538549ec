/*
 * Sends the text of a scanned receipt QR code to a remote check service and turns the JSON reply
 * into a QRResponse. fetchReceipt hands off to loadRemoteReceipt, which posts the text with the
 * label source's subtitle and reads either an error/text pair or a code/message pair; only code
 * 200 goes on to parseQrJson with the ticket string. parseQrJson tries three Gson layouts in turn,
 * and the two alternative layouts pass through convert, which fills the QRAPI date with
 * parseDateTime. A failure in the network call or in reading the reply is logged and gives null.
 */
package app.receipt.sms

import android.content.Context
import android.util.Log
import app.contract.LabelSource
import app.sms.network.QrCheckService
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.midabex.newhomebuh.domain.models.qr.qrapi.MessageFiscalSign
import com.midabex.newhomebuh.domain.models.qr.qrapi.QRAPI
import com.midabex.newhomebuh.domain.models.qr.qrapi.QRAPIFiscalSingObject
import com.midabex.newhomebuh.domain.models.qr.qrapi.QRAPMessageFiscalSingNumber
import com.midabex.newhomebuh.domain.models.qr.qrapi.QRResponse
import java.text.ParseException
import java.text.SimpleDateFormat
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject

class QrReceiptFetcher(
    private val receiptApi: QrCheckService,
    private val constantsRepository: LabelSource,
    private val context: Context
) {

    @Throws(ParseException::class)
    private fun QRAPIFiscalSingObject.convert(): QRAPI {
        return QRAPI(
            this.items,
            this.code,
            this.shiftNumber,
            parseDateTime(this.dateTime),
            this.cashTotalSum,
            this.retailPlaceAddress,
            this.prepaidSum,
            this.ecashTotalSum,
            this.operator,
            this.kktRegId,
            this.operationType,
            this.messageFiscalSign,
            this.appliedTaxationType,
            this.retailPlace,
            this.user,
            this.fiscalDriveNumber,
            this.totalSum,
            this.requestNumber,
            this.fiscalDocumentNumber,
            this.rawData,
            this.nds18,
            this.creditSum,
            this.fiscalSign.numberLong.toLong(),
            this.fiscalDocumentFormatVer,
            this.nds10,
            this.userInn,
            this.fnsUrl,
            this.provisionSum
        )
    }
    @Throws(ParseException::class)
    private fun QRAPMessageFiscalSingNumber.convert(): QRAPI {
        return QRAPI(
            this.items,
            this.code,
            this.shiftNumber,
            parseDateTime(this.dateTime),
            this.cashTotalSum,
            this.retailPlaceAddress,
            this.prepaidSum,
            this.ecashTotalSum,
            this.operator,
            this.kktRegId,
            this.operationType,
            MessageFiscalSign(this.messageFiscalSign.toString()),
            this.appliedTaxationType,
            this.retailPlace,
            this.user,
            this.fiscalDriveNumber,
            this.totalSum,
            this.requestNumber,
            this.fiscalDocumentNumber,
            this.rawData,
            this.nds18,
            this.creditSum,
            this.fiscalSign,
            this.fiscalDocumentFormatVer,
            this.nds10,
            this.userInn,
            this.fnsUrl,
            this.provisionSum
        )
    }

    @Throws(ParseException::class)
    private fun parseDateTime(dateTimeString: String): Long {
        try {
            return dateTimeString.toLong()
        } catch (e: NumberFormatException) {
            val ISO_8601_24H_DATETIME_SECONDS_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"
            val sdf =
                SimpleDateFormat(ISO_8601_24H_DATETIME_SECONDS_FORMAT, java.util.Locale.getDefault())
            return sdf.parse(dateTimeString)!!.time
        } catch (_: Exception) {
            throw ParseException("Date parse exception", 0)
        }
    }

    suspend fun fetchReceipt(qrText: String): QRResponse? {
        return loadRemoteReceipt(qrText)
    }

    private suspend fun loadRemoteReceipt(qrText: String): QRResponse? {
        // The QR text is sent verbatim as the request body, typed text/plain.
        val qrTextBody = qrText.toRequestBody(("text/plain").toMediaTypeOrNull())
        // Any exception from the network call is logged and turned into a null result instead of
        // propagating.
        val qrJson = try {
            receiptApi.checkQrCode(
                constantsRepository.subtitle,
                qrTextBody
            )
        } catch (e: Exception) {
            Log.e(this::class.simpleName, e.toString())
            return null
        }
        try {
            // A reply that is not a JsonObject, a missing key or a value of the wrong type throws
            // here or below, and the catch turns it into null.
            val jsonResponse = (qrJson as JsonObject)

            // A reply with an "error" key yields that code and its "text", and no receipt is
            // parsed. Otherwise "code" and "message" are always read, and only code 200 parses a
            // receipt; for example, code 202 gives QRResponse(202, message, null).
            if (jsonResponse.get("error") != null) {
                val errorCode = jsonResponse.get("error").asInt
                val errorText = jsonResponse.get("text").asString
                return QRResponse(errorCode, errorText)
            } else {
                val qrCode = jsonResponse.get("code").asInt
                val qrResponse: QRAPI? =
                    if (qrCode == 200) parseQrJson(jsonResponse.getAsJsonPrimitive("ticket").asString, qrText) else null
                val fnsAnswer = jsonResponse.get("message").asString
                return QRResponse(qrCode, fnsAnswer, qrResponse)
            }
        } catch (e: Exception) {
            Log.e(this::class.simpleName, e.toString())
            return null
        }
    }

    @Throws(ParseException::class, JSONException::class)
    fun parseQrJson(qrJson: String, qrCode: String, ParseObject: Int = 0, FNSFirstTry: Boolean = true): QRAPI? {
        try {
            val jsonObject = if (FNSFirstTry) JSONObject(qrJson).getJSONObject("content").toString()
                else qrJson
            return when (ParseObject) {
                0 -> Gson().fromJson(jsonObject, QRAPI::class.java)
                1 -> Gson().fromJson(jsonObject, QRAPIFiscalSingObject::class.java).convert()
                2 -> Gson().fromJson(jsonObject, QRAPMessageFiscalSingNumber::class.java).convert()
                else -> {
                    FirebaseCrashlytics.getInstance().log("${this::class.simpleName}: new format of returned json (QR-code: $qrCode)")
                    null
                }
            }
        } catch (e: JsonParseException) {
            return parseQrJson(qrJson, qrCode, ParseObject + 1, FNSFirstTry)
        }
    }

}
