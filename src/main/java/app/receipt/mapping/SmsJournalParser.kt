/*
 * Matches a bank SMS text against that bank's templates and turns a match into a JournalSMS
 * record. parseSms and parseJournal look up candidate banks in HBApp.smsList through
 * findByAddress, and parseJournal falls back to findByBankName. They then try every template
 * through matchTemplate until one returns a record. matchTemplate tokenizes both texts and keeps
 * rewriting the SMS text (or dropping template tokens), restarting until the tokens line up. It
 * marks SMS tokens with the template's placeholders, compares the two flattened forms, and hands
 * the captured values in a Bundle to createJournalSms. The remaining functions build category
 * match models and list bank names and phones.
 */
package app.receipt.mapping

import android.os.Bundle
import com.midabex.homebuh.HBApp
import com.midabex.newhomebuh.data.repository.DatabaseRepository
import com.midabex.newhomebuh.domain.models.CategoryModel
import com.midabex.newhomebuh.domain.models.CurrencyList
import com.midabex.newhomebuh.domain.models.match.MatchModel
import com.midabex.newhomebuh.domain.models.match.QRMatchModel
import com.midabex.newhomebuh.domain.models.sms.BankSMS
import com.midabex.newhomebuh.domain.models.sms.JournalSMS
import com.midabex.newhomebuh.domain.models.sms.SMSDevice
import com.midabex.newhomebuh.domain.models.sms.Template
import app.common.SmsConfig
import app.common.SmsTextParser
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

/** Разбор полученных SMS по шаблонам банков. */
object SmsJournalParser {

    /**
     * Returns a record only when the whole SMS lines up with the template, otherwise null. It
     * works in passes: every rewrite of textsms or templatetext ends the pass with continue@outer,
     * so tokens and both indexes are always rebuilt from the current strings. A pass that reaches
     * the final comparison returns its verdict at once. After 150 passes that all restarted, it
     * gives up.
     */
    private fun matchTemplate(
        device: SMSDevice,
        template: Template,
        currencyList: List<CurrencyList>,
        dateformats: List<String>,
        bankSMS: BankSMS,
        accountId: String
    ): JournalSMS? {
        val smsBody = device.body
        //1 способ анализа
        var textsms = smsBody.uppercase(Locale.getDefault()).replace('\u00a0', ' ')//неразрывный пробел
        var templatetext = template.text.uppercase(Locale.getDefault())

        //цикл для формирования готового текста смс сообщения который соответствует шаблону
        outer@ for (i in 1..150) {
            val result = StringBuilder()
            val arrayResult = ArrayList<String>()

            // Separators are cleaned again on each pass because the rewrites below can add new
            // ones.
            textsms = SmsTextParser.cleanSeparators(textsms)
            templatetext = SmsTextParser.cleanSeparators(templatetext)

            // Both texts are split on whitespace and blank pieces are dropped, so the indexes
            // below refer only to real tokens.
            val textarray = SmsTextParser.whitespaceRegex.split(textsms).toTypedArray()
            val texttemplarray = SmsTextParser.whitespaceRegex.split(templatetext).toTypedArray()

            val smsarray = SmsTextParser.removeBlankStrings(textarray)
            val templatearray = SmsTextParser.removeBlankStrings(texttemplarray)

            // A null from stripMatchedPhrases rejects the template outright. A changed string
            // means the SMS text was rewritten, so the pass restarts on it. Only an unchanged
            // result lets the token walk run.
            val tmp = SmsTextParser.stripMatchedPhrases(templatearray, smsarray, textsms)
                ?: return null
            if (textsms != tmp) {
                textsms = tmp
                continue
            }

            // list keeps the raw SMS tokens while smsarray is overwritten in place with
            // placeholder markers. The array length never changes, so list[i] is the raw text
            // behind marker smsarray[i] when the bundle is filled.
            val list = smsarray.clone()
            val size = smsarray.size
            // j is a 1-based template index (templatearray[j - 1] is the current template token)
            // and k is a 0-based SMS index. Several branches below do j-- and then fall through to
            // the j++/k++ at the loop end. That leaves j in place while k moves on, so the same
            // template token is tried against the next SMS token.
            var j = 1
            var k = 0
            // When set, the next iteration consumes one SMS token without touching j. It is used
            // when a description claims two SMS tokens at once.
            var skip = false

            //цикл для обработки расшифровки текста смс
            while (k < size) {
                // Running out of template tokens ends the walk. Any SMS tokens left keep their raw
                // text and therefore show up in the comparison below.
                if (j > templatearray.size) {
                    break
                }

                if (skip) {
                    skip = false
                    k++
                    continue
                }

                val templateValue = templatearray[j - 1]
                val smsValue = smsarray[k]
                // Tokens already marked as the currency after an amount are stepped over without
                // advancing the template.
                if (smsValue == "%CURRENCY%") {
                    //для перехода к следующему значению текста
                    k++
                    continue
                }

                // Identical tokens, literal words or placeholder text alike, advance both sides.
                if (smsValue == templateValue) {
                    j++
                    k++
                    continue
                }

                // Template tokens containing one of SmsConfig.placeholders go to the when below. A
                // literal word that differs from the SMS token is a mismatch.
                val regexes = SmsConfig.placeholders
                var process = false
                for (item in regexes) {
                    if (templateValue.contains(item)) {
                        process = true
                        break
                    }
                }
                if (!process) {
                    // A non-placeholder token holding %SUM% with a sign has its first character
                    // split off. Both texts get a space after their first occurrence of that
                    // character, so a template token "+%SUM%" and an SMS "+500" both separate
                    // before the pass restarts.
                    if (templateValue.contains("%SUM%") && (templateValue.contains("+") || templateValue.contains(
                            "-"
                        ))
                    ) {
                        //отделяем знак + или - от суммы в шаблоне и в тексте SMS
                        val delimiter = templateValue[0].toString()
                        val quotedSignForTemplate = Pattern.quote(delimiter)
                        templatetext = templatetext.replaceFirst(
                            quotedSignForTemplate.toRegex(), "$delimiter "
                        )
                        val quotedSignForSms = Pattern.quote(delimiter)
                        textsms = textsms.replaceFirst(
                            quotedSignForSms.toRegex(), "$delimiter "
                        )
                        continue@outer
                    }

                    // Any other literal mismatch rejects this template.
                    return null
                }

                //выбор распознаваемой конструкции из шаблона
                val field = if (templateValue.contains(")")) {
                    // The field name is the token without one bracket. A token containing ")"
                    // loses its last character ("%SUM%)" gives "%SUM%"); otherwise a token
                    // containing "(" loses its first. smsarray still receives the bracketed
                    // templateValue.
                    templateValue.dropLast(1)
                } else if (templateValue.contains("(")) {
                    templateValue.drop(1)
                } else {
                    templateValue
                }
                when (field) {
                    "%SUM%",
                    "%BALANCE%",
                    "%COMMISSION%" -> {
                        // When SmsTextParser.hasNonNumericChars reports true, the token goes to
                        // the else branch, which splits letters off. Otherwise the token must be
                        // an optional sign followed by digits with at most two separators, e.g.
                        // "1.234,56".
                        if (!with(SmsTextParser) { smsValue.hasNonNumericChars() }) {
                            //SMS сумма + что-то
                            if (smsValue.matches("^[+-.]?\\d*[.,]?\\d*[.,]?\\d*$".toRegex())) {
                                val normalized =
                                    SmsTextParser.normalizeAmount(smsValue, template.decimalseparator)

                                // normalizeAmount uses the template's decimal separator. When it
                                // yields a different text, the first occurrence of the token in
                                // textsms is replaced and the pass restarts, so the normalized
                                // amount is what gets captured.
                                if (normalized != null && normalized != smsValue) {
                                    // заменяем сумму в тексте нормализованным значением
                                    val quotedToken = Pattern.quote(smsValue)
                                    textsms = textsms.replaceFirst(quotedToken.toRegex(), normalized)
                                    continue@outer
                                }
                                // Проверяем следующий токен
                                if (k + 1 < smsarray.size && SmsTextParser.shouldStopAtToken(
                                        smsarray, k,
                                        templatearray, j - 1, currencyList
                                    )
                                ) {
                                    // When shouldStopAtToken holds, this token and the next are
                                    // joined without their space, e.g. "1 500" becomes "1500", and
                                    // the pass restarts.
                                    val nextToken = smsarray[k + 1]
                                    val cur = "${smsarray[k]} $nextToken"
                                    val ret = "${smsarray[k]}$nextToken"
                                    val quotedToken = Pattern.quote(cur)
                                    textsms = textsms.replaceFirst(quotedToken.toRegex(), ret)
                                    continue@outer
                                }
                                // The bracketed template token is stored rather than field, so the
                                // SMS side reproduces the template text exactly when both are
                                // flattened.
                                smsarray[k] = templateValue
                                // After j++, templatearray[j - 1] is the next template token. An
                                // %EMPTY_CURRENCY% there is passed over without consuming an SMS
                                // token.
                                j++
                                if (j < templatearray.size && templatearray[j - 1] == "%EMPTY_CURRENCY%") {
                                    //для перехода к следующему значению шаблона мимо валюты
                                    j++
                                    k++
                                    continue
                                }
                                //Анализируем следующий токен на предмет валюты
                                if (k + 1 < smsarray.size) {
                                    // If the next SMS token is a known currency, it is marked
                                    // %CURRENCY%. The walk then steps over it and the comparison
                                    // leaves it out, while list still holds its text for the
                                    // bundle.
                                    val cur = smsarray[k + 1]
                                    val imgurl = SmsTextParser.findCurrencyId(cur, currencyList)
                                    if (imgurl != null) {//если нашли валюту
                                        smsarray[k + 1] = "%CURRENCY%"
                                    }
                                }
                                //для перехода к следующему значению текста
                                k++
                                continue
                            }
                            //откатываемся назад к шаблону
                            j--
                        } else {
                            // Removing digits, spaces and the listed punctuation leaves the
                            // letters, e.g. "100RUB" gives "RUB".
                            val regex =
                                "[\\d-!$%^&*()_+|~=`{}\\[\\]:\";'<>?,./ ]".toRegex().replace(smsarray[k], "")

                            // If the letters form one run, everything from that run on is replaced
                            // by a space plus the run, so "100RUB" becomes "100 RUB". Brackets are
                            // then removed and the pass restarts with the amount and the letters
                            // as separate tokens.
                            if (regex.isNotEmpty() && smsarray[k].indexOf(regex) != -1) {
                                val noune = smsarray[k].replaceRange(
                                    smsarray[k].indexOf(regex), smsarray[k].length, " $regex"
                                )
                                val tokenWithoutBrackets = noune.replace("[()]".toRegex(), "") //удаляем скобки
                                val quotedToken = Pattern.quote(smsarray[k])
                                textsms = textsms.replaceFirst(quotedToken.toRegex(), tokenWithoutBrackets)
                                continue@outer
                            } else if (regex.isNotEmpty()) {
                                val noune = smsarray[k].replace(
                                    smsarray[k], smsarray[k].filterNot { regex.contains(it) } + " $regex"
                                )
                                val tokenWithoutBrackets = noune.replace("[()]".toRegex(), "") //удаляем скобки
                                val quotedToken = Pattern.quote(smsarray[k])
                                textsms = textsms.replaceFirst(quotedToken.toRegex(), tokenWithoutBrackets)
                                continue@outer
                            }
                        }
                    }

                    "*",
                    "%DESCRIPTION%" -> {
                        // This runs only when an earlier SMS token exists and is not already
                        // marked %DESCRIPTION% or *, so at k == 0 or inside a running description
                        // nothing is dropped. Otherwise the description token is removed from the
                        // template and the pass restarts when isDescriptionColumn rejects this SMS
                        // token for it, or the next template token equals or rejects the SMS
                        // token.
                        if (k - 1 >= 0 && smsarray[k - 1] != "%DESCRIPTION%" && smsarray[k - 1] != "*") {
                            val removeFromTemplate = smsValue == templatearray[j - 1] ||
                                    !SmsTextParser.isDescriptionColumn(
                                        dateformats,
                                        smsarray,
                                        currencyList,
                                        k,
                                        templatearray,
                                        j - 1
                                    ) ||
                                    (j < templatearray.size && (smsValue == templatearray[j] ||
                                            !SmsTextParser.isDescriptionColumn(
                                                dateformats,
                                                smsarray,
                                                currencyList,
                                                k,
                                                templatearray,
                                                j
                                            )))
                            if (removeFromTemplate) {
                                // The rebuilt template has a leading space and omits only index j
                                // - 1.
                                var newTemplate = ""
                                for (index in 0 until templatearray.size) {
                                    if (index == j - 1) {
                                        continue
                                    }
                                    newTemplate += " " + templatearray[index] //удаляем значение из шаблона которое не распознали
                                }
                                templatetext = newTemplate
                                continue@outer
                            }
                        }

                        // With a next SMS token and a next template token, the description may end
                        // here. If the next SMS token is not a description for the next template
                        // token and two more of each exist, lookaheadPair compares detectFieldType
                        // at (k + 1, j) and (k + 2, j + 1).
                        if (k + 1 < smsarray.size && j < templatearray.size) {
                            val nextIsDescription = SmsTextParser.isDescriptionColumn(
                                dateformats,
                                smsarray,
                                currencyList,
                                k + 1,
                                templatearray,
                                j
                            )
                            if (!nextIsDescription && k + 2 < smsarray.size && j + 1 < templatearray.size) {
                                val pair = lookaheadPair(
                                    dateformats,
                                    smsarray,
                                    currencyList,
                                    k,
                                    templatearray,
                                    j - 1
                                )
                                // Equal types other than %DESCRIPTION% make this description claim
                                // the current and the next SMS token. Both are marked and both
                                // indexes advance; then skip steps k past the second token, so k
                                // moves by two and j by one.
                                if (pair.first == pair.second && pair.first != "%DESCRIPTION%") {
                                    smsarray[k] = templateValue
                                    smsarray[k + 1] = templateValue
                                    j++
                                    k++
                                    skip = true
                                    continue
                                }
                            }
                            // Otherwise the description ends at this token, which is marked and
                            // both indexes advance, when the next token is not a description or
                            // hasEqualWordCount holds.
                            val equalWordCount =
                                SmsTextParser.hasEqualWordCount(smsarray[k + 1], smsarray, k + 1, templatearray, j - 1)
                            if (!nextIsDescription || equalWordCount) {
                                smsarray[k] = templateValue
                                j++
                                k++
                                continue
                            }
                        }
                        // In every other case the token is marked and j stays put through j-- and
                        // the loop end, so the description keeps absorbing words. "PAY AT SHOP"
                        // yields three identical markers, which the comparison collapses into one
                        // and the bundle joins into " PAY AT SHOP".
                        smsarray[k] = templateValue
                        //откатываемся назад к шаблону
                        j--
                    }

                    "%CARD%",
                    "%CARD_OUT%",
                    "%CARD_IN%" -> {
                        // Only one '*' is replaced (for "4*22", the first one of this token). Then
                        // the pass restarts, e.g. "4*22" becomes "4022".
                        if (SmsTextParser.buildContainsRegex("[0-9]{1}[*]{1}[0-9]{2}").matches(smsValue)) {
                            //SMS номер карты 4*22
                            val star = Pattern.quote("*")
                            // The token is quoted so its star matches as text, and
                            // escapeReplacement keeps the replacement literal.
                            textsms = textsms.replaceFirst(
                                Pattern.quote(smsValue).toRegex(),
                                Regex.escapeReplacement(smsValue.replaceFirst(star.toRegex(), "0"))
                            )
                            continue@outer
                        }

                        // One letter, a star and three digits: "A*222" becomes "A0222" and the
                        // pass restarts.
                        if (SmsTextParser.buildContainsRegex("[A-Z]{1}[*]{1}[0-9]{3}").matches(smsValue)) {
                            //SMS номер карты A*222
                            val star = Pattern.quote("*")
                            textsms = textsms.replaceFirst(
                                Pattern.quote(smsValue).toRegex(),
                                Regex.escapeReplacement(smsValue.replaceFirst(star.toRegex(), "0"))
                            )
                            continue@outer
                        }

                        if (SmsTextParser.buildContainsRegex("[0-9]{1}[*]{2}[0-9]{3}").matches(smsValue)) {
                            //SMS номер карты 4**222
                            val star = Pattern.quote("*")
                            // Every '*' in this token is replaced here, not only the first.
                            textsms = textsms.replaceFirst(
                                Pattern.quote(smsValue).toRegex(),
                                Regex.escapeReplacement(smsValue.replace(star.toRegex(), "0"))
                            )
                            continue@outer
                        }

                        // Up to two stars plus 2 to 4 digits is accepted as the card. The stars
                        // stay in the captured text, and normalizeCard later removes them.
                        if (SmsTextParser.buildContainsRegex("[*]{0,2}[0-9]{2,4}").matches(smsValue)) {
                            //SMS номер карты **1234 или 1234
                            smsarray[k] = templateValue
                            j++
                            k++
                            continue
                        }
                        //откатываемся назад к шаблону
                        j--
                    }

                    "%TIME%" -> {
                        // One or two digits, a colon, then more digits with an optional second
                        // colon, as buildContainsRegex applies the pattern. On failure j stays put
                        // while k moves on.
                        if (SmsTextParser.buildContainsRegex("\\d{1,2}:\\d{1,2}:?\\d{1,2}").matches(smsValue)) {
                            smsarray[k] = templateValue
                            j++
                            k++
                            continue
                        }
                        j--
                    }

                    "%DATE%" -> {
                        // A matching format bumps j, and the unconditional j-- below cancels that
                        // bump. After the loop end, a match advances both j and k; no match
                        // advances only k.
                        for (format in dateformats) {
                            if (SmsTextParser.matchesDateFormat(format, smsValue)) {
                                smsarray[k] = templateValue
                                j++
                                break
                            }
                        }
                        j--
                    }

                    "%NOT_CURRENCY%" -> {
                        // Any SMS token is accepted here without a check.
                        smsarray[k] = templateValue
                        j++
                        k++
                        continue
                    }

                    else -> {
                        //остальные конструкции пропускаем
                    }
                }

                // This point is reached by amounts with no letters left, by the rollbacks above
                // (whose j-- this cancels) and by other placeholders. In that last case the SMS
                // token keeps its raw text.
                j++
                k++
            }

            // %CURRENCY% markers are dropped and runs of equal neighbours collapse to one. So
            // ["%DESCRIPTION%", "%DESCRIPTION%", "%SUM%"] flattens to "%DESCRIPTION%%SUM%", with
            // no separators.
            var previousToken = ""
            for (index in 0 until smsarray.size) { //заполняем массив для сравнения
                if (smsarray[index] == "%CURRENCY%") {
                    continue
                }
                if (previousToken != smsarray[index]) {//рассматриваем дубли исключая
                    arrayResult.add(smsarray[index]) //чтобы исключить повторы
                    previousToken = smsarray[index]
                }
            }

            for (tex in arrayResult) { //формируем итоговое сравнимое СМС сообщение.
                result.append(tex)
            }

            // The template is flattened the same way but without collapsing repeats, leaving out
            // %EMPTY_CURRENCY% and %NOT_CURRENCY% tokens.
            val temp = StringBuilder()
            val split = SmsTextParser.whitespaceRegex.split(templatetext).toTypedArray()
            for (i2 in split.indices) {
                if (split[i2] != "%EMPTY_CURRENCY%" && split[i2] != "%NOT_CURRENCY%") {
                    temp.append(split[i2])
                }
            }

            //исключаем последнее описание из шаблона
            if (result.length < temp.length && (templatearray[templatearray.size - 1] == "*" || templatearray[templatearray.size - 1] == "%DESCRIPTION%")) {
                // When the SMS side is shorter and the template ends with a description, the
                // template is compared without its last whitespace-separated piece. An SMS that
                // stops before the trailing description can therefore still match.
                val split = SmsTextParser.whitespaceRegex.split(templatetext).toTypedArray()
                val templateWithoutLast = StringBuilder()
                for (i2 in 0..split.size - 2) {
                    templateWithoutLast.append(split[i2])
                }
                temp.setLength(0)
                temp.append(templateWithoutLast.toString())
            }

            // The two markers are also removed as substrings, which catches them even when glued
            // to other text.
            val newTemp = temp.toString().replace(Pattern.quote("%EMPTY_CURRENCY%").toRegex(), "")
                .replace(Pattern.quote("%NOT_CURRENCY%").toRegex(), "")
            val newResult = result.toString().replace(Pattern.quote("%EMPTY_CURRENCY%").toRegex(), "")
                .replace(Pattern.quote("%NOT_CURRENCY%").toRegex(), "")

            // The flattened strings must be equal; any difference rejects this template at once
            // instead of starting another pass.
            if (newTemp == newResult) {
                //Распознанные данные из SMS
                val bundle = Bundle()
                // Each placeholder key accumulates " " plus the raw token for every marked
                // position, so values start with a space. For %CURRENCY% only the first token is
                // kept.
                for (i in list.indices) {
                    val value = bundle.getString(smsarray[i], "")
                    val regexes = SmsConfig.placeholders
                    if (regexes.contains(smsarray[i])) {
                        if (smsarray[i] == "%CURRENCY%" && value.isNotEmpty()) {
                        } else {
                            bundle.putString(smsarray[i], "$value ${list[i]}")
                        }
                    }
                }
                return createJournalSms(
                    bundle,
                    currencyList,
                    templatearray,
                    bankSMS,
                    device,
                    accountId,
                    template
                )
            } else {
                return null
            }
        }
        // Reached only when every one of the 150 passes ended in a restart.
        return null
    }

    /** Собрать описание из токенов шаблона, не являющихся плейсхолдерами. */
    private fun buildDescription(smsarray: Array<String>): String {
        // It receives the template tokens and concatenates, without spaces, the literal words
        // before the first signed %SUM% token: ["PURCHASE", "+%SUM%", "SHOP"] gives "PURCHASE".
        // When no word is collected, the result is "EMPTY".
        val result = StringBuilder()
        for (item in smsarray) {
            if (item.contains("%SUM%") && (item.contains("+") || item.contains("-"))) {
                break
            }
            val regexes = SmsConfig.placeholders
            if (!regexes.contains(item)) {
                result.append(item)
            }
        }
        if (result.isEmpty()) {
            result.append("EMPTY")
        }
        return result.toString()
    }

    /**
     * Absent bundle keys fall back to defaults: the description from the template's literal words,
     * sum "0.0", card "EMPTY" and currency "RUB". The record starts with status 0, id 0 and
     * transaction -1.
     */
    private fun createJournalSms(
        bundle: Bundle,
        currencyList: List<CurrencyList>,
        templatearray: Array<String>,
        bankSMS: BankSMS,
        device: SMSDevice,
        accountId: String,
        template: Template
    ): JournalSMS {
        val description = bundle.getString("%DESCRIPTION%", buildDescription(templatearray))
        var sumvalue = bundle.getString("%SUM%", "0.0")

        // Both branches strip every + and -, so the stored sum carries no sign.
        if (sumvalue.contains("+")) {
            sumvalue = sumvalue.replace("-", "").replace("+", "")
        }else if (sumvalue.contains("-")) {
            sumvalue = sumvalue.replace("-", "").replace("+", "")
        }
        // Commas become dots, so " 1500,75" is read as 1500.75.
        if (sumvalue.contains(",")) {
            sumvalue = sumvalue.replace(",", ".")
        }
        // Trailing non-digit characters are cut, e.g. " 99.5R" becomes " 99.5".
        if (!sumvalue[sumvalue.length - 1].isDigit()) { //удаляем посторонние символы в конце суммы
            sumvalue = sumvalue.trimEnd { !it.isDigit() }
        }

        var sum = 0.0
        // A text that still fails to parse leaves sum at 0.0 instead of failing the match.
        try {
            sum = sumvalue.toDouble()
        } catch (_: Exception) {
        }

        var accountname: String
        // Without a card, the account name becomes CARD_EMPTY_ plus the bank name. parseSms looks
        // for that prefix to fill the account from the database.
        accountname = bundle.getString("%CARD%", "EMPTY")
        accountname = accountname.normalizeCard()
        if (accountname == "EMPTY") {
            accountname = "CARD_EMPTY_${bankSMS.bankname}"
        }

        val currency = bundle.getString("%CURRENCY%", "RUB")
        // A currency not found in currencyList is stored as id 1.
        var currencyId = SmsTextParser.findCurrencyId(currency, currencyList)

        // In and out names stay "EMPTY" when absent, the value parseSms checks before filling
        // them.
        var accountNameIn = bundle.getString("%CARD_IN%", "EMPTY")
        accountNameIn = accountNameIn.normalizeCard()
        var accountNameOut = bundle.getString("%CARD_OUT%", "EMPTY")
        accountNameOut = accountNameOut.normalizeCard()

        return JournalSMS(
            bankName = bankSMS.bankname,
            smsText = device.body,
            accountId = accountId,
            smsStatus = 0,
            dateLong = device.receivedDate,
            typeVariant = template.type,
            sumValue = sum,
            currency = currencyId ?: 1,
            accountName = accountname,
            accountNameIn = accountNameIn,
            accountNameOut = accountNameOut,
            _id = 0,
            addedToDb = false,
            description = description,
            idTransaction = -1,
            deleted = false,
            isShow = false
        )
    }

    /**
     * Keeps only digits and brings them to four: " **1234" gives "1234", "5512345678" gives "5678"
     * and "123" gives "0123". Only one zero is ever added, so "12" gives "012" and a token without
     * digits gives "0". "EMPTY" passes through unchanged so callers can still detect a missing
     * card.
     */
    private fun String.normalizeCard(): String {
        if (this == "EMPTY") return "EMPTY"
        var result = "\\D".toRegex().replace(this, "")

        if (result.length != 4) {
            if (result.length > 4) {
                result = result.substring(result.length - 4, result.length)
            } else {
                result = "0$result"
            }
        }
        return result
    }

    /**
     * Takes j as a 0-based template index and returns detectFieldType for the SMS and template
     * positions one and two steps after (k, j).
     */
    private fun lookaheadPair(
        dateformats: List<String>,
        smsarray: Array<String>,
        currencyList: List<CurrencyList>,
        k: Int,
        templatearray: Array<String>,
        j: Int
    ) = Pair(
        SmsTextParser.detectFieldType(dateformats, smsarray, currencyList, k + 1, templatearray, j + 1),
        SmsTextParser.detectFieldType(dateformats, smsarray, currencyList, k + 2, templatearray, j + 2)
    )

    /**
     * Разбирает одну запись дневника: ищет подходящий [Template] среди банков, найденных по адресу
     * (или по имени банка). Возвращает разобранный [JournalSMS] или null, если шаблон не найден.
     */
    fun parseJournal(
        journalSMS: JournalSMS,
        currencyList: List<CurrencyList>,
        accountId: String
    ): JournalSMS? {
        // The stored bank name serves as the address, and the single stored date fills both device
        // dates.
        val device = journalSMS.toDevice()
        // Banks are matched by phone first. Only if none match are banks whose name contains the
        // stored text used.
        val found = findByAddress(device.address).ifEmpty { findByBankName(device.address) }
        // Templates are tried bank by bank in list order, and the first match returns with status
        // 5.
        for (bankSMS in found) {
            val templateList = bankSMS.templates
            for (template in templateList) {
                val sms = matchTemplate(
                    device, template, currencyList, bankSMS.dateformats, bankSMS, accountId
                )
                sms?.let {
                    // The first template that matches wins. _id keeps the source entry's id.
                    return JournalSMS(
                        bankName = it.bankName,
                        smsText = device.body,
                        accountId = accountId,
                        smsStatus = 5,
                        dateLong = device.receivedDate,
                        typeVariant = it.typeVariant,
                        sumValue = it.sumValue,
                        currency = it.currency,
                        accountName = it.accountName,
                        accountNameIn = it.accountNameIn,
                        accountNameOut = it.accountNameOut,
                        _id = journalSMS._id,
                        addedToDb = false,
                        description = it.description,
                        idTransaction = -1,
                        deleted = false,
                        isShow = false
                    )
                }
            }
        }
        return null
    }

    /**
     * Unlike parseJournal, this uses only the phone lookup. The first template that matches
     * returns its record. With no match it still returns a record (typeVariant -1, currency 0, the
     * sender address as bank name), so the result is never null.
     */
    fun parseSms(
        sms: SMSDevice, accountId: String, currencyList: List<CurrencyList>,
        databaseRepository: DatabaseRepository
    ): JournalSMS {
        val bankList = findByAddress(sms.address)
        bankList.forEach { item ->
            val templateList = item.templates
            templateList.forEach {
                matchTemplate(sms, it, currencyList, item.dateformats, item, accountId)?.let {
                    result ->
                    if (result.accountName.contains("CARD_EMPTY_")) {
                        // The record is changed in place. In and out names still at "EMPTY" take
                        // the found account as well.
                        val accCard = databaseRepository.findAccountName(result)
                        if (accCard != null) {
                            result.accountName = accCard
                            if (result.accountNameIn == "EMPTY") result.accountNameIn = accCard
                            if (result.accountNameOut == "EMPTY") result.accountNameOut = accCard
                        }
                    }
                    return result
                }
            }
        }
        //создаем заглушку если ничего не нашли
        return JournalSMS(
            bankName = sms.address,
            smsText = sms.body,
            accountId = accountId,
            smsStatus = 0,
            dateLong = sms.receivedDate,
            typeVariant = -1,
            sumValue = 0.0,
            currency = 0,
            accountName = "",
            accountNameIn = "",
            accountNameOut = "",
            _id = 0,
            addedToDb = false,
            description = "",
            idTransaction = -1,
            deleted = false,
            isShow = false
        )
    }

    private fun JournalSMS.toDevice() = SMSDevice(
        body = smsText,
        address = bankName,
        receivedDate = dateLong,
        sentDate = dateLong,
    )

    /**
     * For a sub-category (parent other than 0), id takes the parent and p1 the category's own id;
     * for a top-level one, id is the category and p1 is 0. So id 7 with parent 3 gives (3, 7) and
     * id 7 with parent 0 gives (7, 0). The last argument is the current time in seconds.
     */
    fun createMatch(category: CategoryModel, journalSMS: JournalSMS): MatchModel {
        var id = category.id
        var p1 = category.id
        if (category.parent == 0) {
            p1 = 0
        } else {
            id = category.parent
        }
        return MatchModel(category.name.toString(), id.toLong(), p1.toLong(), journalSMS.description, false, journalSMS.typeVariant, Date().getTime() / 1000)
    }

    fun createQrMatch(category: CategoryModel, description: String): QRMatchModel {
        return QRMatchModel(category.id.toLong(), description)
    }

    /** Найти банки по подстроке имени банка (поиск идёт по всему [HBApp.smsList]). */
    fun findByBankName(name: String): List<BankSMS> = HBApp.smsList.filter { it.bankname.contains(name) }

    /** Найти банки по адресу телефона (регистронезависимо, по всему [HBApp.smsList]). */
    fun findByAddress(address: String): List<BankSMS> {
        // Compares whole strings after lowercasing both with the default locale. A bank is added
        // once per matching phone, so a bank listing the same number twice appears twice. The list
        // is empty when nothing matches.
        val result = ArrayList<BankSMS>()
        for (sms in HBApp.smsList) {
            for (phone in sms.phones) {
                if (phone.lowercase(Locale.getDefault()) == address.lowercase(Locale.getDefault())) {
                    result.add(sms)
                }
            }
        }
        return result
    }

    /** Список всех названий банков. */
    fun getBankNames(): ArrayList<String> {
        val result = ArrayList<String>()
        // Names follow HBApp.smsList order, and duplicates are kept.
        HBApp.smsList.forEach { result.add(it.bankname) }
        return result
    }

    fun getAllPhones(): ArrayList<String> {
        val result = ArrayList<String>()
        // The phones of all banks are flattened in order, so a number shared by two banks appears
        // twice.
        HBApp.smsList.forEach { sms -> sms.phones.forEach { result.add(it) } }
        return result
    }
}
