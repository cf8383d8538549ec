/*
 * Reads SMS journal rows through the content resolver, works out an integer status for each row
 * from cached accounts, card records and currencies, and writes changed statuses back in the
 * background. The page and recent readers pass rows through prepareSmsList, which refreshes the
 * three caches before it resolves statuses. countMatching and updateJournalItem refresh the caches
 * themselves and may save transactions through databaseRepository. Every private check reads the
 * cached lists, so one of these refreshes must run before them. Otherwise they see the previous
 * snapshot, or empty lists on a new instance.
 */
package com.midabex.newhomebuh.data.repository

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.provider.BaseColumns
import com.midabex.homebuh.HBApp
import com.midabex.homebuh.HomeBuhContract.SMSJournalContract
import com.midabex.homebuh.parcel.TransferRecord
import com.midabex.newhomebuh.domain.models.Account
import com.midabex.newhomebuh.domain.models.Currency
import com.midabex.newhomebuh.domain.models.sms.JournalSMS
import app.receipt.mapping.SmsJournalParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SmsRepository(
    private val context: Context,
    private val databaseRepository: DatabaseRepository
) {
    /**
     * Snapshot caches that hasCard, hasAccount, hasCardAccount and hasCurrency scan. They are
     * reassigned only at the start of prepareSmsList, countMatching and updateJournalItem.
     */
    private var accountCards = listOf<TransferRecord>()
    private var accounts = listOf<Account>()
    private var currencies = listOf<Currency>()

    /**
     * Mutates the passed entries in place and returns a new list holding the same objects in the
     * same order. Entries whose status changed are collected so that only those rows are written
     * back.
     */
    private fun prepareSmsList(list: ArrayList<JournalSMS>): ArrayList<JournalSMS> {
        accountCards = databaseRepository.accountCards
        accounts = databaseRepository.userAccounts
        currencies = databaseRepository.currencies
        val arr = ArrayList<JournalSMS>()
        val unsaved = ArrayList<JournalSMS>()
        list.forEach { journalSms ->
            val status = resolveStatus(journalSms)
            // The old status is compared before it is overwritten, so unchanged rows cause no
            // database update.
            if (status != journalSms.smsStatus) {
                unsaved.add(journalSms)
                journalSms.smsStatus = status
            }
            // Status 10 rows get a category label from their match model. With subCategoryId 0 it
            // is just the category name. Otherwise it is "parent / child", built from two lookups.
            if (journalSms.smsStatus == 10) {
                val match = databaseRepository.findMatchModel(journalSms.typeVariant, journalSms.description)
                if (match != null) {
                    if (match.subCategoryId == 0L)
                        journalSms.category = databaseRepository.getCategoryById(match.categoryId)?.category ?: ""
                    else journalSms.category =
                        databaseRepository.getCategoryById(match.categoryId)?.category + " / " +
                                databaseRepository.getCategoryById(match.subCategoryId)?.category
                }
            }

            // Bank not recognised yet: look it up by the stored bank name
            if (journalSms.typeVariant == -1) {
                // Only the first variant returned is used. An empty result leaves bankName as it
                // was.
                val variant = SmsJournalParser.findByAddress(journalSms.bankName)
                if (variant.isNotEmpty()) {
                    journalSms.bankName = variant[0].bankname
                }
            }

            arr.add(journalSms)
        }
        // Runs after the loop and returns at once, because the writes happen on an IO coroutine.
        // The returned list can be used before the database reflects the new statuses.
        updateSmsStatuses(unsaved)
        return arr
    }

    /**
     * null means the SMS currency matches a non-deleted currency. 6 means it matches only deleted
     * ones, and 9 means it matches none. Callers treat null as "currency usable" and otherwise
     * return this code as the status.
     */
    private fun resolveCurrencyStatus(sms: JournalSMS): Int? {
        return when {
            hasCurrency(sms, false) -> null
            hasCurrency(sms, true) -> 6
            else -> 9
        }
    }

    /**
     * Linear scan comparing currencyListId with sms.currency. It returns true on the first entry
     * whose deleted flag also equals the argument.
     */
    private fun hasCurrency(sms: JournalSMS, deleted: Boolean): Boolean {
        currencies.forEach {
            if (it.currencyListId == sms.currency && it.deleted == deleted) return true
        }
        return false
    }

    /**
     * True only for a non-default currency whose exchange rate, looked up by the currency id, is
     * exactly 0.0.
     */
    private fun isZeroRate(sms: JournalSMS) =
        !databaseRepository.isDefaultCurrency(sms) && databaseRepository.getExchangeRate(
            databaseRepository.getCurrencyId(sms.currency.toString())
        ) == 0.0

    /**
     * Same test as isZeroRate, mapped to a status: a zero rate on a non-default currency gives 5,
     * anything else gives 10.
     */
    private fun zeroRateStatus(sms: JournalSMS) =
        if (!databaseRepository.isDefaultCurrency(sms) && databaseRepository.getExchangeRate(
                databaseRepository.getCurrencyId(sms.currency.toString())
            ) == 0.0
        ) 5 else 10

    /**
     * Saves only when the currency is usable, the rate is non-zero and no transaction is linked
     * yet (idTransaction -1). The Boolean result is what countMatching counts.
     */
    private fun saveIfUnmatched(sms: JournalSMS): Boolean =
        if (resolveCurrencyStatus(sms) == null && !isZeroRate(sms) && sms.idTransaction == -1) {
            databaseRepository.saveSmsTransaction(sms)
            true
        } else false

    /**
     * All three flags must match exactly. For example, hasAccount(5, true, false) is true only for
     * account 5 if it is deleted and not hidden.
     */
    private fun hasAccount(id: Int, deleted: Boolean, hidden: Boolean): Boolean {
        accounts.forEach {
            if (it.id == id && it.deleted == deleted && it.hidden == hidden) return true
        }
        return false
    }

    /**
     * The first card record whose detail equals s decides the result, and later records with the
     * same detail are ignored. Its label is parsed as an account id, and toInt throws on a
     * non-numeric label.
     */
    private fun hasCardAccount(s: String, deleted: Boolean, hidden: Boolean): Boolean {
        accountCards.forEach {
            if (it.detail == s)
                return hasAccount(it.label.toInt(), deleted, hidden)
        }
        return false
    }

    // Type variant 2 is a transfer, 0 and 1 are single-account operations
    private fun resolveStatus(sms: JournalSMS): Int = when (sms.typeVariant) {
        // Any variant other than 0, 1 or 2, including the -1 used for unrecognised banks, resolves
        // to status 0.
        2 -> resolveTypeStatus(sms)
        0, 1 -> resolveStatusWithMatch(sms)
        else -> 0
    }

    /**
     * When a match model exists for this variant and description, the branches below apply;
     * otherwise resolveStatusNoMatch decides. Branch order matters: "EMPTY" is tested before the
     * "ACCOUNT_" prefix, and that prefix before any card lookup.
     */
    private fun resolveStatusWithMatch(sms: JournalSMS) =
        if (databaseRepository.findMatchModel(sms.typeVariant, sms.description) != null) {
            when {
                sms.accountName == "EMPTY" -> 5
                // "ACCOUNT_12" becomes account id 12. The status is 7 if that account is deleted
                // and not hidden, otherwise the currency checks decide. A non-numeric suffix makes
                // toInt throw.
                sms.accountName.startsWith("ACCOUNT_") ->
                    if (hasAccount(
                            sms.accountName.replace("ACCOUNT_", "").toInt(),
                            true,
                            false
                        )
                    ) {
                        7
                    } else when (resolveCurrencyStatus(sms)) {
                        // With a usable currency, an entry already added and linked to a
                        // transaction is 1. Any other entry goes through zeroRateStatus, giving 5
                        // or 10.
                        null ->
                            if (sms.addedToDb && sms.idTransaction != -1) 1
                            else zeroRateStatus(sms)
                        else -> resolveCurrencyStatus(sms)!!
                    }
                // 2 when no card record with this detail has count 0 or 1.
                isUnknownAccount(sms) -> 2
                else -> when {
                    // A count-1 card needs its linked account to be non-deleted and hidden,
                    // otherwise the status is 7. With a usable currency and non-zero rate, an
                    // added but unlinked entry is 4 and any other is 3. A zero rate gives 5.
                    hasCard(accountCards, sms.accountName, 1) ->
                        if (hasCardAccount(sms.accountName, false, true)) {
                            when (resolveCurrencyStatus(sms)) {
                                null -> if (!isZeroRate(sms)) {
                                    if (sms.addedToDb && sms.idTransaction == -1) 4
                                    else 3
                                } else
                                    5
                                else -> resolveCurrencyStatus(sms)!!
                            }
                        } else 7
                    else -> when {
                        // Each resolveCurrencyStatus call rescans currencies. The first non-null
                        // code is returned before the saved-state checks.
                        resolveCurrencyStatus(sms) != null -> resolveCurrencyStatus(sms)!!
                        sms.addedToDb && sms.idTransaction != -1 -> 1
                        sms.addedToDb && sms.idTransaction == -1 -> 4
                        else -> zeroRateStatus(sms)
                    }
                }
            }
        } else resolveStatusNoMatch(sms)

    /**
     * Follows the same branch order as the matched case with different codes. "EMPTY" and unknown
     * accounts give 5. In the "ACCOUNT_" branch, a deleted, visible account also gives 5.
     */
    private fun resolveStatusNoMatch(sms: JournalSMS): Int = when {
        sms.accountName == "EMPTY" -> 5
        sms.accountName.startsWith("ACCOUNT_") ->
            if (!hasAccount(
                    sms.accountName.replace("ACCOUNT_", "").toInt(),
                    true,
                    false
                )
            ) {
                // For an account that is not deleted-and-visible with a usable currency: linked
                // gives 3, added but unlinked gives 4, anything else gives 5.
                when (resolveCurrencyStatus(sms)) {
                    null ->
                        if (sms.addedToDb && sms.idTransaction != -1) 3
                        else if (sms.addedToDb && sms.idTransaction == -1) 4
                        else 5
                    else -> resolveCurrencyStatus(sms)!!
                }
            } else 5
        isUnknownAccount(sms) -> 5
        else -> when {
            // Same count-1 card rule as the matched path, including 7 when the linked account is
            // not non-deleted and hidden.
            hasCard(accountCards, sms.accountName, 1) ->
                if (hasCardAccount(sms.accountName, false, true)) {
                    when (resolveCurrencyStatus(sms)) {
                        null -> if (!isZeroRate(sms)) {
                            when {
                                sms.addedToDb && sms.idTransaction == -1 -> 4
                                else -> 3
                            }
                        } else
                            5
                        else -> resolveCurrencyStatus(sms)!!
                    }
                } else 7
            else ->
                when (resolveCurrencyStatus(sms)) {
                    // Remaining accounts (count-0 cards) with a usable currency: 5 on a zero rate,
                    // otherwise 4 when added but unlinked, else 3.
                    null ->
                        if (!isZeroRate(sms)) {
                            when {
                                sms.addedToDb && sms.idTransaction == -1 -> 4
                                else -> 3
                            }
                        } else 5
                    else -> when (resolveCurrencyStatus(sms)) {
                        null -> sms.smsStatus
                        else -> resolveCurrencyStatus(sms)!!
                    }
                }
        }
    }

    /**
     * Transfers get no account checks here. A usable currency leads to the saved state: linked
     * gives 1, added but unlinked gives 4, else 5. Any other currency result is returned as is.
     */
    private fun resolveTypeStatus(sms: JournalSMS): Int {
        return when (resolveCurrencyStatus(sms)) {
            null -> when {
                sms.addedToDb && sms.idTransaction != -1 -> 1
                sms.addedToDb && sms.idTransaction == -1 -> 4
                else -> 5
            }
            else -> resolveCurrencyStatus(sms)!!
        }
    }

    /**
     * Returns true on the first record whose detail equals s and whose count equals i. Records
     * with other counts never match.
     */
    private fun hasCard(
        list: List<TransferRecord>,
        s: String,
        i: Int
    ): Boolean {
        list.forEach {
            if (it.detail == s && it.count == i) return true
        }
        return false
    }

    /**
     * Only counts 0 and 1 make a name known, so a record with this detail but any other count
     * still leaves the account unknown.
     */
    private fun isUnknownAccount(sms: JournalSMS) =
        !hasCard(
            accountCards,
            sms.accountName,
            0
        ) && !hasCard(
            accountCards, sms.accountName, 1
        )

    /**
     * The do-while reads the current row before moveToNext, so the cursor must hold at least one
     * row. Every caller checks count > 0 first. Flag columns are read as true only when they hold
     * 1.
     */
    private fun readJournal(cursor: Cursor): List<JournalSMS> {
        val entries = ArrayList<JournalSMS>()
        cursor.moveToFirst()
        do {
            entries.add(
                JournalSMS(
                    cursor.getString(cursor.getColumnIndex("SmsBank")),
                    cursor.getString(cursor.getColumnIndex("SmsText")),
                    cursor.getString(cursor.getColumnIndex("AccountId")),
                    cursor.getInt(cursor.getColumnIndex("SmsStatus")),
                    cursor.getLong(cursor.getColumnIndex("SmsDate")),
                    cursor.getInt(cursor.getColumnIndex("SmsTypeVariant")),
                    cursor.getDouble(cursor.getColumnIndex("SmsSumValue")),
                    cursor.getInt(cursor.getColumnIndex("SmsCurrency")),
                    cursor.getString(cursor.getColumnIndex("SmsAccountName")),
                    cursor.getString(cursor.getColumnIndex("SmsAccountNameIn")),
                    cursor.getString(cursor.getColumnIndex("SmsAccountNameOut")),
                    cursor.getInt(cursor.getColumnIndex("_id")),
                    cursor.getInt(cursor.getColumnIndex("SmsAddedToDb")) == 1,
                    cursor.getString(cursor.getColumnIndex("SmsDescription")),
                    cursor.getInt(cursor.getColumnIndex("SmsIdTransaction")),
                    cursor.getInt(cursor.getColumnIndex("SmsDeleted")) == 1,
                    cursor.getInt(cursor.getColumnIndex("IsShowSms")) == 1
                )
            )
        } while (cursor.moveToNext())
        return entries
    }

    /**
     * Yields 2 for an empty list, 0 when all entries counted, 1 when none did and 3 otherwise.
     * With 4 entries, i = 4 gives 0 and i = 2 gives 3. The empty check comes first, since 0 ==
     * size would otherwise give 0.
     */
    private fun resultCode(list: List<JournalSMS>, i: Int): Int = if (list.isEmpty()) {
        2
    } else if (i == list.size) {
        0
    } else if (i == 0) {
        1
    } else {
        3
    }

    /**
     * Both sides must be set, meaning not "EMPTY", and each must pass its own checks. An
     * "ACCOUNT_" side fails if that account is deleted and visible. A card side fails if it has a
     * count-1 record, has no count-0 record, or its linked account is deleted and visible. The
     * true result is reached only when neither side returned false.
     */
    private fun isTransfer(sms: JournalSMS): Boolean {
        return if (sms.accountNameIn != "EMPTY" && sms.accountNameOut != "EMPTY") {
            if (sms.accountNameIn.startsWith("ACCOUNT_")) {
                if (hasAccount(sms.accountNameIn.replace("ACCOUNT_", "").toInt(), true, false)) {
                    return false
                }
            } else {
                if (hasCard(accountCards, sms.accountNameIn, 1)) {
                    return false
                } else if (!hasCard(accountCards, sms.accountNameIn, 0)) {
                    return false
                } else if (hasCardAccount(sms.accountNameIn, true, false)) {
                    return false
                }
            }
            if (sms.accountNameOut.startsWith("ACCOUNT_")) {
                if (hasAccount(sms.accountNameOut.replace("ACCOUNT_", "").toInt(), true, false)) {
                    return false
                }
            } else {
                if (!hasCard(accountCards, sms.accountNameOut, 0)) {
                    return false
                } else if (hasCard(accountCards, sms.accountNameOut, 1)) {
                    return false
                } else if (hasCardAccount(sms.accountNameOut, true, false)) {
                    return false
                }
            }
            true
        } else false
    }

    /**
     * Each call launches on a fresh CoroutineScope on Dispatchers.IO, so the caller is not
     * suspended. Only the SmsStatus column is written, matched by row _id.
     */
    private fun updateSmsStatuses(list: List<JournalSMS>) {
        CoroutineScope(Dispatchers.IO).launch {
            list.forEach {
                val values = ContentValues().apply {
                    put("SmsStatus", it.smsStatus)
                }
                context.contentResolver.update(
                    SMSJournalContract.contentUri, values,
                    "${BaseColumns._ID}= ?", arrayOf(it._id.toString())
                )
            }
        }
    }

    //Запросы к БД
    fun deleteSmsByText(text: String) {
        // Deletes every journal row whose text equals the argument exactly. The selection has no
        // AccountId condition.
        context.contentResolver.delete(
            SMSJournalContract.contentUri,
            "SmsText= ?",
            arrayOf(text)
        )
    }

    /**
     * The context must be an HBApp, or the cast throws. With a null userId it returns an empty
     * list. Rows are returned as stored, with no status resolution: only variant -1 rows, newest
     * _id first.
     */
    fun getUnshownSms(): List<JournalSMS> {
        val entries = ArrayList<JournalSMS>()
        if ((context as HBApp).userId != null) {
            val cursor = (context).contentResolver.query(
                SMSJournalContract.contentUri, SMSJournalContract.columns,
                "AccountId= ? AND SmsTypeVariant= ?",
                (arrayOf(context.userId, "-1")),
                "${BaseColumns._ID} desc"
            )
            if (cursor != null) {
                if (cursor.count > 0) entries.addAll(readJournal(cursor))
                cursor.close()
            }
        }
        return entries

    }

    /**
     * Pages are 15 rows by SmsDate descending, with limit and offset appended to the sort order.
     * Page 0 is the newest 15, and page 2 has offset 30, giving rows 31 to 45.
     */
    fun getSmsPage(page: Int): List<JournalSMS> {
        val entries = ArrayList<JournalSMS>()
        val cursor = context.contentResolver.query(
            SMSJournalContract.contentUri, SMSJournalContract.columns,
            "AccountId= ?", arrayOf((context as HBApp).userId),
            " SmsDate desc limit 15 offset ${page * 15}"
        )
        if (cursor != null) {
            if (cursor.count > 0) entries.addAll(readJournal(cursor))
            cursor.close()
        }
        return prepareSmsList(entries)
    }

    /**
     * Reads count * 15 of the newest rows. For example, count 3 gives 45 rows, the same rows as
     * pages 0 to 2 combined.
     */
    fun getSmsRecent(count: Int): List<JournalSMS> {
        val entries = ArrayList<JournalSMS>()
        val cursor = context.contentResolver.query(
            SMSJournalContract.contentUri, SMSJournalContract.columns,
            "AccountId= ?", arrayOf((context as HBApp).userId),
            " SmsDate desc limit ${count * 15}"
        )
        if (cursor != null) {
            if (cursor.count > 0) entries.addAll(readJournal(cursor))
            cursor.close()
        }
        return prepareSmsList(entries)
    }

    /**
     * Only non-transfer entries qualify for a save: they need a set account name, a match model,
     * and a count-0 card whose account is neither deleted nor hidden. The result code uses the
     * full list size, so any skipped or unsaved entry prevents code 0.
     */
    fun countMatching(journalList: List<JournalSMS>): Int {
        var matchCount = 0
        accountCards = databaseRepository.accountCards
        accounts = databaseRepository.userAccounts
        currencies = databaseRepository.currencies
        journalList.forEach {
            if (it.typeVariant != 2
                && it.accountName != "EMPTY"
                && databaseRepository.findMatchModel(
                    it.typeVariant,
                    it.description
                ) != null
            ) {
                if (hasCard(accountCards, it.accountName, 0) &&
                    hasCardAccount(it.accountName, false, false)
                ) {
                    if (saveIfUnmatched(it)) matchCount++
                }
            }
        }
        return resultCode(journalList, matchCount)
    }

    /**
     * Writes one insert per entry and does not resolve statuses. IsShowSms comes from the show
     * argument rather than the entry, and _id is not written.
     */
    fun insertSmsList(journalList: List<JournalSMS>, show: Boolean) {
        journalList.forEach {
            val values = ContentValues().apply {
                put("SmsDate", it.dateLong)
                put("SmsBank", it.bankName)
                put("SmsStatus", it.smsStatus)
                put("SmsText", it.smsText)
                put("AccountId", it.accountId)
                put("SmsTypeVariant", it.typeVariant)
                put("SmsSumValue", it.sumValue)
                put("SmsCurrency", it.currency)
                put("SmsAccountName", it.accountName)
                put("SmsAccountNameIn", it.accountNameIn)
                put("SmsAccountNameOut", it.accountNameOut)
                put("SmsAddedToDb", it.addedToDb)
                put("SmsDescription", it.description)
                put("SmsIdTransaction", it.idTransaction)
                put("IsShowSms", if (show) 1 else 0)
            }
            context.contentResolver.insert(SMSJournalContract.contentUri, values)
        }
    }

    /**
     * Refreshes the caches and may save a transaction. It does not change smsStatus or write the
     * journal row.
     */
    fun updateJournalItem(journalItem: JournalSMS) {
        accountCards = databaseRepository.accountCards
        accounts = databaseRepository.userAccounts
        currencies = databaseRepository.currencies
        when (journalItem.typeVariant) {
            // A transfer is saved when its currency is usable, both sides pass isTransfer and no
            // transaction is linked. This path has no exchange-rate check, unlike saveIfUnmatched.
            2 -> {
                if (resolveCurrencyStatus(journalItem) == null
                    && isTransfer(journalItem)
                    && journalItem.idTransaction == -1
                ) {
                    databaseRepository.saveSmsTransaction(journalItem)
                }
            }
            else -> {
                if (databaseRepository.findMatchModel(
                        journalItem.typeVariant,
                        journalItem.description
                    ) != null
                ) {
                    // An "ACCOUNT_" name needs an account that is neither deleted nor hidden. A
                    // card name needs a count-0 card record whose account is in the same state.
                    if (journalItem.accountName.startsWith("ACCOUNT_")) {
                        if (hasAccount(
                                journalItem.accountName.replace("ACCOUNT_", "").toInt(),
                                false,
                                false
                            )
                        ) {
                            saveIfUnmatched(journalItem)
                        }
                    } else {
                        if (hasCard(
                                accountCards,
                                journalItem.accountName,
                                0
                            ) &&
                            hasCardAccount(journalItem.accountName, false, false)
                        ) {
                            saveIfUnmatched(journalItem)
                        }
                    }
                }
            }
        }
    }

    /**
     * Overwrites every listed column of each row, matched by _id. IsShowSms is taken from the
     * entry's own isShow.
     */
    fun updateSmsList(newList: ArrayList<JournalSMS>) {
        newList.forEach {
            val values = ContentValues().apply {
                put("SmsDate", it.dateLong)
                put("SmsBank", it.bankName)
                put("SmsStatus", it.smsStatus)
                put("SmsText", it.smsText)
                put("AccountId", it.accountId)
                put("SmsTypeVariant", it.typeVariant)
                put("SmsSumValue", it.sumValue)
                put("SmsCurrency", it.currency)
                put("SmsAccountName", it.accountName)
                put("SmsAccountNameIn", it.accountNameIn)
                put("SmsAccountNameOut", it.accountNameOut)
                put("SmsAddedToDb", it.addedToDb)
                put("SmsDescription", it.description)
                put("SmsIdTransaction", it.idTransaction)
                put("IsShowSms", it.isShow)
            }
            context.contentResolver.update(
                SMSJournalContract.contentUri, values,
                "${BaseColumns._ID} = ?",
                arrayOf(it._id.toString())
            )
        }
    }
}
