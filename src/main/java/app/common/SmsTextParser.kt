/*
 * Decides which template placeholder an SMS token fills, by matching a whitespace-split SMS
 * against a split template and falling back to "%DESCRIPTION%" when nothing fits. detectFieldType
 * is the core: it compares the template element at patternPosition with the SMS token at
 * smsPosition. For amounts and cards it also looks ahead through isNumericUntilCurrency,
 * isCardMaskMatch and isSkippableToken. Every currency test goes through findCurrencyId, which
 * checks built-in code lists and then the supplied CurrencyList tickers. Text-preparation helpers
 * and LiveData list helpers sit alongside; the object holds no mutable state and reads
 * SmsConfig.placeholders and the app's exception list.
 */
package app.common

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.midabex.homebuh.HBApp
import com.midabex.newhomebuh.domain.models.CurrencyList
import java.io.IOException
import java.io.InputStream
import java.util.Locale
import java.util.regex.Pattern

object SmsTextParser {

    /**
     * The class matches exactly one character; \s already covers newline and carriage return.
     */
    val whitespaceRegex = "[\n\r\\s]".toRegex()

    /**
     * findCurrencyId compares against these only after stripping digits and punctuation and
     * lowercasing, so entries must be lowercase and punctuation-free; Cyrillic "р" and Latin "p"
     * are separate entries.
     */
    private val RUB_CODES = arrayOf("р", "rur", "руб", "p", "r", "rub", "rup")
    private val TENGE_CODES = arrayOf("т", "тенге", "тг")
    private val HRYVNIA_CODES = arrayOf("hrn")

    /**
     * Assigns a new empty list rather than clearing the old one, so the value changes and
     * observers are notified.
     */
    fun <T> clearList(liveData: MutableLiveData<ArrayList<T>>) {
        liveData.value = ArrayList()
    }

    /**
     * Returns true at the first character outside digits and . , - +, so "1,500" gives false and
     * "100р" gives true.
     */
    fun String.hasNonNumericChars(): Boolean {
        this.forEach {
            if (!it.isDigit() &&
                it != '.' &&
                it != ',' &&
                it != '-' &&
                it != '+'
            ) return true
        }
        return false
    }

    /**
     * Returns a fixed id for the built-in code lists, otherwise the id of the first model whose
     * nameTicket matches case-insensitively, or null.
     */
    fun findCurrencyId(originCurrency: String, currencyModels: List<CurrencyList>): Int? {
        // Digits, the listed punctuation and spaces are removed first, so "100.50RUB" becomes
        // "rub" and maps to the RUB_CODES id.
        val str = originCurrency.replace(
            "[\\d-!\$%^&*()_+|~=`{}\\[\\]:\";'<>?,./ ]".toRegex(),
            ""
        ).lowercase(Locale.getDefault())
        // Tenge codes are checked before the length limit because "тенге" has five letters.
        if (TENGE_CODES.contains(str)) return 65
        // Anything longer than three letters can never match a CurrencyList ticker.
        if (str.length > 3) return null
        if (RUB_CODES.contains(str)) return 1
        if (HRYVNIA_CODES.contains(str)) return 153
        currencyModels.forEach {
            if (str.equals(it.nameTicket, ignoreCase = true)) {
                return it.id
            }
        }
        return null
    }

    /**
     * The context must be the HBApp application object; any other Context fails the cast with
     * ClassCastException.
     */
    fun isNotExcludedText(context: Context, text: String): Boolean {
        val smsExceptions = (context as HBApp).smsExceptions.exceptions
        // A case-sensitive substring hit on any exception phrase rejects the text.
        smsExceptions.forEach {
            if (text.contains(it)) return false
        }
        return true
    }

    /**
     * Regex.matches needs a full match, so the .* wrapping turns it into a "contains" test within
     * a single line.
     */
    fun buildContainsRegex(pattern: String) = ".*${pattern}.*".toRegex()

    /**
     * Returns the template's placeholder when the SMS token fits it, "%CURRENCY%" for currency
     * tokens in amount slots, and "%DESCRIPTION%" otherwise.
     */
    fun detectFieldType(
        dateFormats: List<String>,
        pS: Array<String>,
        currencyList: List<CurrencyList>,
        smsPosition: Int,
        pT: Array<String>,
        patternPosition: Int
    ): String {
        if (pS.size <= smsPosition || pT.size <= patternPosition)
            return "%DESCRIPTION%"

        val smsElement = pS[smsPosition]
        val patternElement = pT[patternPosition]

        // Template elements that are literal words are never a field, so their SMS token is
        // treated as description.
        if (!SmsConfig.placeholders.contains(patternElement)) return "%DESCRIPTION%"

        when (patternElement) {
            "%DATE%" -> {
                dateFormats.forEach {
                    val isDate = SmsTextParser.matchesDateFormat(it, smsElement)
                    if (isDate) return "%DATE%"
                }
                return "%DESCRIPTION%"
            }
            "%TIME%" -> {
                // "12:30" matches because "30" is split across the last two digit groups, while
                // "9:5" does not match.
                if (buildContainsRegex("\\d{1,2}:\\d{1,2}:?\\d{1,2}").matches(smsElement)) {
                    return "%TIME%"
                }
                return "%DESCRIPTION%"
            }
            "%COMMISSION%",
            "%SUM%",
            "%BALANCE%" -> {
                // A token with non-numeric characters can only be a currency here: "100р" contains
                // a digit, so it gives CURRENCY.
                if (smsElement.hasNonNumericChars()) {
                    if (findCurrencyId(
                            smsElement,
                            currencyList
                        ) != null
                    ) {
                        if (".*\\d.*".toRegex().matches(smsElement))
                            return "%CURRENCY%"
                        // A bare code such as "р" counts as currency only if the previous token
                        // has a digit: in "500 р" it does.
                        if (smsPosition - 1 >= 0 &&
                            !".*\\d.*".toRegex().matches(pS[smsPosition - 1])
                        )
                            return "%DESCRIPTION%"
                        return "%CURRENCY%"
                    }
                    return "%DESCRIPTION%"
                }
                // [+-.] is a range that covers + , - and .; the token must look numeric, and the
                // run of numeric tokens from here must end in a currency token.
                return if ("^[+-.]?\\d*[.,]?\\d*[.,]?\\d*$".toRegex().matches(smsElement) &&
                    isNumericUntilCurrency(
                        smsPosition,
                        pS,
                        currencyList
                    )
                ) {
                    patternElement
                } else "%DESCRIPTION%"
            }
            "%CARD_OUT%",
            "%CARD_IN%",
            "%CARD%" -> {
                // Each pattern is a "contains" test, so any token with two consecutive digits
                // passes the first one.
                if (buildContainsRegex("[*]{0,2}[0-9]{2,4}").matches(smsElement) ||
                    buildContainsRegex("[0-9]{1}[*]{1}[0-9]{2}").matches(smsElement) ||
                    buildContainsRegex("[A-Z]{1}[*]{1}[0-9]{3}").matches(smsElement) ||
                    buildContainsRegex("[0-9]{1}[*]{2}[0-9]{3}").matches(smsElement)
                ) {
                    // If the next token also looks like a mask, this one becomes description, so
                    // the card value lands on the last mask-like token.
                    if (isCardMaskMatch(
                            pS,
                            smsPosition,
                            pT,
                            patternPosition
                        )) return "%DESCRIPTION%"

                    // The card is rejected when the next SMS token does not fit the next template
                    // placeholder.
                    if (isSkippableToken(
                            dateFormats,
                            pS,
                            currencyList,
                            smsPosition,
                            pT,
                            patternPosition
                        )
                    ) return "%DESCRIPTION%"

                    return patternElement
                }
            }
            else -> return "%DESCRIPTION%"
        }
        // Reached only when a card slot's token matches none of the mask patterns.
        return "%DESCRIPTION%"
    }

    /**
     * Sizes the buffer from available(), reads once and decodes as UTF-8; an IOException yields
     * null.
     */
    fun readStreamAsString(inputStream: InputStream): String? {
        return try {
            val size: Int = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer, 0, size)
            String(buffer, Charsets.UTF_8)
        } catch (e: IOException) {
            null
        }
    }

    /**
     * Mutates the same list instance, then reassigns it so LiveData notifies observers; a null
     * value becomes a new empty list first.
     */
    fun <T> removeFromList(liveData: MutableLiveData<ArrayList<T>>, item: T) {
        var list = liveData.value
        if (list == null) list = ArrayList()
        list.remove(item)
        liveData.value = list
    }

    /**
     * Follows the same reassign-to-notify rule as removeFromList.
     */
    fun <T> addToList(liveData: MutableLiveData<ArrayList<T>>, item: T) {
        var list = liveData.value
        if (list == null) list = ArrayList()
        list.add(item)
        liveData.value = list
    }

    /**
     * Builds a digit-count regex from the format: "dd.MM.yyyy" gives \d{2}\.\d{2}\.\d{4}, so
     * "12.34.5678," matches; the format must contain a non-d/M/y character, or [0] throws.
     */
    fun matchesDateFormat(dateFormat: String, word: String): Boolean {
        // the separator is the first character of the format that is not d, M or y
        val symbol = dateFormat.replace("[dMy]".toRegex(), "")[0].toString()
        val split = dateFormat.split(symbol)
        val builder = StringBuilder()

        split.forEachIndexed { index, str ->
            builder.append("\\d{").append(str.length).append("}")
            if (index != split.size - 1) {
                builder.append("\\").append(symbol)
            }
        }
        val pattern = buildContainsRegex(builder.toString())
        val isDate = pattern.matches(word)
        if (isDate)
            return true
        return false
    }

    fun isDescriptionColumn(
        dateFormats: List<String>,
        pS: Array<String>,
        currencyList: List<CurrencyList>,
        smsPosition: Int,
        pT: Array<String>,
        patternPosition: Int
    ): Boolean {
        val result = detectFieldType(
            dateFormats,
            pS,
            currencyList,
            smsPosition,
            pT,
            patternPosition
        )
        return result == "%DESCRIPTION%"
    }

    /**
     * Looks at the next SMS token and the next template element, or the last one when the template
     * is exhausted. It returns false at the final SMS token.
     */
    fun shouldStopAtToken(
        pS: Array<String>,
        smsPosition: Int,
        pT: Array<String>,
        patternPosition: Int,
        currencyList: List<CurrencyList>
    ): Boolean {
        if (smsPosition < pS.size - 1) {
            val currentSMSElement = pS[smsPosition + 1]
            val currentPatternElement = pT[
                    if (patternPosition + 1 < pT.size)
                        patternPosition + 1
                    else patternPosition
            ]

            if (currentPatternElement == currentSMSElement)
                return false

            // A short code with no digits, such as "руб", never stops the scan.
            if ("\\D{1,5}".toRegex().matches(currentSMSElement) && findCurrencyId(
                    currentSMSElement,
                    currencyList
                    ) != null
            ) return false

            if (isAmountOrCurrency(
                    currentSMSElement,
                    currencyList
                ) && currentPatternElement == "%EMPTY_CURRENCY%"
            ) {
                // When the template expects "%EMPTY_CURRENCY%", the scan stops only if the token
                // before the current one is neither amount nor currency.
                if (smsPosition - 1 >= 0 &&
                    !isAmountOrCurrency(pS[smsPosition - 1], currencyList)
                ) return true
            }

            // Otherwise an amount or currency next stops the scan only when the numeric run from
            // the current token ends in a currency.
            if (isAmountOrCurrency(currentSMSElement, currencyList)) return isNumericUntilCurrency(
                smsPosition,
                pS,
                currencyList
            )

            // The listed placeholders continue the scan, while amount placeholders and unmatched
            // literal words stop it.
            return when (currentPatternElement) {
                "%DESCRIPTION%" -> false
                "%CARD_IN%",
                "%CARD_OUT%",
                "%CARD%" -> false
                "%EMPTY_CURRENCY%",
                "*",
                "%TIME%",
                "%DATE%" -> false
                else -> true
            }

        }
        return false
    }

    /**
     * Returns true when the next SMS token fails to fit the next template element; with no next
     * pair it returns false.
     */
    private fun isSkippableToken(
        dateFormats: List<String>,
        tokens: Array<String>,
        currencyList: List<CurrencyList>,
        smsPosition: Int,
        pattern: Array<String>,
        patternPosition: Int
    ): Boolean {
        if (patternPosition + 1 < pattern.size &&
            smsPosition + 1 < tokens.size
        ) {
            val currentPatternElement = pattern[patternPosition + 1]
            val currentSMSElement = tokens[smsPosition + 1]

            // A next token that appears literally anywhere in the template is accepted.
            if (pattern.contains(currentSMSElement)) return false

            if (SmsConfig.placeholders.contains(currentPatternElement)) {
                when (currentPatternElement) {
                    "%DATE%" -> {
                        // If no date format matches, control falls through to return true at the
                        // end.
                        dateFormats.forEach {
                            val isDate =
                                matchesDateFormat(it, currentSMSElement)
                            if (isDate) return false
                        }
                    }
                    "%TIME%" -> return !buildContainsRegex("\\d{1,2}:\\d{1,2}:?\\d{1,2}")
                        .matches(currentSMSElement)
                    "%COMMISSION%",
                    "%SUM%",
                    "%BALANCE%" -> {

                        // A currency-bearing next token is rejected only when the token before the
                        // current one is not numeric; a non-currency token is rejected outright.
                        if (currentSMSElement.hasNonNumericChars()) {
                            return if (findCurrencyId(
                                    currentSMSElement,
                                    currencyList
                                ) != null
                            ) {
                                if ("^[+-.]?\\d*[.,]?\\d*[.,]?\\d*\$".toRegex().matches(currentSMSElement))
                                    false
                                else
                                    smsPosition - 1 >= 0 &&
                                            !("^[+-.]?\\d*[.,]?\\d*[.,]?\\d*\$".toRegex()
                                                .matches(tokens[smsPosition - 1]))
                            } else
                                true
                        }


                        // A numeric next token is accepted only if its numeric run reaches a
                        // currency token.
                        return !("^[+-.]?\\d*[.,]?\\d*[.,]?\\d*\$".toRegex().matches(
                            currentSMSElement
                        ) &&
                                isNumericUntilCurrency(
                                    smsPosition + 1,
                                    tokens,
                                    currencyList
                                ))
                    }
                    "%CARD_IN%",
                    "%CARD_OUT%",
                    "%CARD%" -> {
                        if (buildContainsRegex("[*]{0,2}[0-9]{2,4}").matches(currentSMSElement) ||
                            buildContainsRegex("[0-9]{1}[*]{1}[0-9]{2}").matches(currentSMSElement) ||
                            buildContainsRegex("[A-Z]{1}[*]{1}[0-9]{3}").matches(currentSMSElement) ||
                            buildContainsRegex("[0-9]{1}[*]{2}[0-9]{3}").matches(currentSMSElement)

                        ) return false
                    }
                    else -> return true
                }
            }
            return true
        }
        return false
    }

    /**
     * Checks the current template element against the next SMS token: it returns true when both
     * sit in a card slot and the next token also looks like a mask.
     */
    private fun isCardMaskMatch(
        tokens: Array<String>,
        smsPosition: Int,
        pattern: Array<String>,
        patternPosition: Int
    ): Boolean {
        if (smsPosition + 1 < tokens.size
        ) {
            val currentPatternElement = pattern[patternPosition]
            val currentSMSElement = tokens[smsPosition + 1]

            if (pattern.contains(currentSMSElement)) return false

            if (SmsConfig.placeholders.contains(currentPatternElement)) {
                when (currentPatternElement) {
                    "%CARD_IN%",
                    "%CARD_OUT%",
                    "%CARD%" -> {
                        if (buildContainsRegex("[*]{0,2}[0-9]{2,4}").matches(currentSMSElement) ||
                            buildContainsRegex("[0-9]{1}[*]{1}[0-9]{2}").matches(currentSMSElement) ||
                            buildContainsRegex("[A-Z]{1}[*]{1}[0-9]{3}").matches(currentSMSElement) ||
                            buildContainsRegex("[0-9]{1}[*]{2}[0-9]{3}").matches(currentSMSElement)
                        ) {
                            // Times such as "12:34" contain two digits and would pass the mask
                            // test, so they are excluded here.
                            if (buildContainsRegex("\\d{1,2}:\\d{1,2}:?\\d{1,2}").matches(currentSMSElement))
                                return false
                            return true
                        }

                    }
                    else -> return false
                }
            }
        }
        return false
    }

    /**
     * Scans forward and lets the first non-numeric token decide: ["1","000","р"] from 0 gives
     * true, and running off the end gives false.
     */
    private fun isNumericUntilCurrency(
        smsPosition: Int,
        tokens: Array<String>,
        currencyModelList: List<CurrencyList>
    ): Boolean {
        var i = smsPosition
        while (i < tokens.size) {
            if (tokens[i].hasNonNumericChars()) {
                return SmsTextParser.findCurrencyId(
                    tokens[i],
                    currencyModelList
                ) != null
            }
            // Allows at most two separators: "1.000.50" passes, but "1-2" fails because a sign may
            // only lead.
            if (!("^[+-.]?\\d*[.,]?\\d*[.,]?\\d*$".toRegex().matches(tokens[i]))) {
                return false
            }
            i++
        }
        return false
    }

    /**
     * Tokens with other characters must be currency codes; purely numeric ones must have an amount
     * shape.
     */
    private fun isAmountOrCurrency(text: String, currencyModelList: List<CurrencyList>) =
        if (text.hasNonNumericChars())
            findCurrencyId(text, currencyModelList) != null
        else
            "^[+-.]?\\d*[.,]?\\d*[.,]?\\d*$".toRegex().matches(text)

    /**
     * Counts exact occurrences of word from each position onward, including the starting element.
     */
    fun hasEqualWordCount(
        word: String,
        pS: Array<String>,
        smsPosition: Int,
        pT: Array<String>,
        patternPosition: Int
    ): Boolean {
        var patternWordCount = 0
        var smsWordCount = 0
        for (i in patternPosition until pT.size) {
            if (pT[i] == word) {
                patternWordCount++
            }
        }

        for (i in smsPosition until pS.size) {
            if (pS[i] == word) {
                smsWordCount++
            }
        }
        return patternWordCount == smsWordCount
    }

    /**
     * Strips '.' and ',' characters that differ from separator: "1,000.50" with "." gives
     * "1000.50". At the first letter it returns null if nothing was removed, so "100р" gives null,
     * but "1,000р" gives "1000р".
     */
    fun normalizeAmount(sum: String, separator: String): String? {
        var text = sum
        val separatorChar = separator[0]
        sum.toCharArray().forEach {
            if (Character.isLetter(it)) {
                if (text == sum) return null
                return text
            }
            if (it == ',' || it == '.') {
                if (it != separatorChar) {
                    // Each foreign separator seen removes the first remaining one of that
                    // character, so "1,000,000.5" loses both commas.
                    text = text.replaceFirst(
                        Pattern.quote(it.toString()).toRegex(),
                        ""
                    )
                }
            }
        }
        return text
    }

    fun removeBlankStrings(array: Array<String>): Array<String> {
        val list = ArrayList<String>()
        array.forEach {
            if (it.isNotBlank()) {
                list.add(it)
            }
        }
        return list.toTypedArray()
    }

    // Возвращаем null если паттерн не подходит под смс
    fun stripMatchedPhrases(
        pT: Array<String>,
        pS: Array<String>,
        text: String
    ): String? {
        var cropSMSText = text
        var pointer = 0
        // Holds the template's literal words, in template order.
        val fixedTripleDotColons = ArrayList<String>()

        for (p in pT) {
            if (p.contains("%SUM%") &&
                (p.contains("+") || p.contains("-"))
            )
                // Collection stops at a signed sum token, so literals after it are not required in
                // the SMS.
                break
            if (SmsConfig.placeholders.none { p.contains(it) })
                fixedTripleDotColons.add(p)
        }

        pS.forEach {
            // The label return skips only the current token, so the loop acts as a continue once
            // every literal is found.
            if (fixedTripleDotColons.size == pointer) return@forEach

            if (it.startsWith(fixedTripleDotColons[pointer])) {
                // A literal glued to other text, such as "Balance:100", is padded to " Balance
                // :100" in the text so that later splitting separates it.
                if (it.length > fixedTripleDotColons[pointer].length) {
                    cropSMSText = cropSMSText.replaceFirst(
                        Pattern.quote(it).toRegex(),
                        it.replace(fixedTripleDotColons[pointer], " ${fixedTripleDotColons[pointer]} ")
                    )
                }
                pointer++
            }
        }

        // Not every literal appeared in order as a token prefix, so the template does not fit.
        if (pointer != fixedTripleDotColons.size) return null

        return cropSMSText
    }

    /**
     * Replaces '.' or ',' with a space between a digit and a letter, between two letters, or
     * between two spaces, so "100.р" becomes "100 р" while "1.5" stays.
     */
    fun cleanSeparators(sms: String): String {
        val chars = sms.toCharArray()
        // The first and last characters are skipped so both neighbours exist; later checks see
        // spaces already written.
        chars.forEachIndexed { index, c ->
            if (
                (index != chars.size - 1 &&
                        index != 0) &&
                (c == '.' || c == ',')
            ) {
                if (
                    (chars[index - 1].isDigit() && chars[index + 1].isLetter()) ||
                    (chars[index - 1].isLetter() && chars[index + 1].isLetter()) ||
                    (chars[index + 1] == ' ' && chars[index - 1] == ' ')
                )
                    chars[index] = ' '
            }
        }
        return String(chars)
    }
}
