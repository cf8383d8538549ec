package app.common

import com.midabex.homebuh.util.AppUtils

/**
 * Number formatting helpers.
 */

/**
 * Formats an integer by inserting the decimal separator before its last two digits,
 * padding with zeros when needed (e.g. 1535 -> "15<sep>35", 5 -> "0<sep>05").
 */
fun timeString(time: Int): String {
    val inputString = time.toString()
    val decimalSepar = AppUtils.decimalSeparator

    // One- and two-digit values are padded to two decimals: 0 -> "0<sep>00", 42 -> "0<sep>42",
    // while 123 -> "1<sep>23".
    return when (inputString.length) {
        1 -> "0" + decimalSepar + "0" + inputString.slice(0..0)
        2 -> "0" + decimalSepar + inputString.slice(0..1)
        else -> if (inputString == "0") "0" + decimalSepar + "00" else
            inputString.slice(
                0..inputString.length - 3
            ) + decimalSepar + inputString.slice(inputString.length - 2..inputString.length - 1)
    }
}

/** [timeString] as a plain call, the form the receipt adapters use for kopeck prices. */
object TimeFormatter {
    fun formatTimeValue(value: Int): String = timeString(value)
}
