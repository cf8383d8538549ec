package app.common

import android.annotation.SuppressLint
import android.net.Uri
import java.text.SimpleDateFormat

/**
 * Central configuration constants for SMS processing.
 */
object SmsConfig {

    /** URI of the SMS inbox content provider. */
    val smsInboxUri: Uri = Uri.parse("content://sms/inbox")

    /** Language codes. */
    val langs = listOf("ru", "az", "hy", "be", "kk", "ky", "tg", "uz", "uk", "ka")

    /** Placeholder tokens used in SMS format templates. */
    val placeholders = listOf(
        "%CARD%", "%CARD_IN%", "%CARD_OUT%", "%DATE%", "%TIME%", "%DESCRIPTION%", "%SUM%",
        "%BALANCE%", "%COMMISSION%", "%CURRENCY%", "*", "%EMPTY_CURRENCY%", "%NOT_CURRENCY%"
    )

    /** Day and month date format (e.g. "5 January"). */
    @SuppressLint("SimpleDateFormat")
    val shortDateFormat: SimpleDateFormat = SimpleDateFormat("d MMMM")

    /** Day, month and year date format. */
    @SuppressLint("SimpleDateFormat")
    val longDateFormat: SimpleDateFormat = SimpleDateFormat("d MMMM yyyy")
}
