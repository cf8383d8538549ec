package app.common

import androidx.core.os.LocaleListCompat
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.Locale

/**
 * Utility for date formatting, locale handling, and transaction type constants.
 */
object DateUtils {

    private val RU = Locale("ru", "RU")
    private val EN = Locale("en", "RU")
    private val dateFormattS: SimpleDateFormat = SimpleDateFormat("dd MMMM yyyy", RU)
    private val TRANSACTION_TYPES = hashMapOf(
        "Приход" to 1,
        "Возврат прихода" to 2,
        "Расход" to 3,
        "Возврат расхода" to 4
    )

    /** Returns the English locale if the first default locale's language is English, otherwise the Russian one. */
    fun getCurrentLocale(): Locale {
        val current = LocaleListCompat.getDefault()[0]!!
        // Only the language is compared, so any non-English language, such as German, gives RU.
        if (current.language != EN.language) return RU else return EN
    }

    /** Returns the map of transaction type names to their numeric identifiers. */
    fun getTransactionTypes(): HashMap<String, Int> {
        // Returns the shared map itself, so a caller's change is seen by every later caller.
        return TRANSACTION_TYPES
    }

    /**
     * Replaces every `{"date":<digits>}` object in the text with the digits
     * of the first such object found.
     */
    fun convertDateString(dateStr: String?): String? {
        if (dateStr == null) {
            return null;
        }
        var resultStr = dateStr;
        // `\d*` also matches `{"date":}`, which yields an empty digit string.
        val regex = Regex("\\{\"date\":\\d*\\}");
        val res = regex.find(dateStr);
        if (res != null) {
            val num = res.value.filter { it.isDigit() };
            // For example, `a {"date":12} b {"date":34}` becomes `a 12 b 12`.
            resultStr = resultStr?.replace(regex, num);
        }
        return resultStr;
    }
}
