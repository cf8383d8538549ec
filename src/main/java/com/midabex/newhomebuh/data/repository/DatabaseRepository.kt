/*
 * Reads and writes the app's bookkeeping data through the ContentResolver, using the URIs in
 * HomeBuhContract for currencies, accounts, bank cards, categories, the SMS journal, SMS and QR
 * matches, QR receipts, expenses, incomes and transfers. Most selections are scoped to the user id
 * held by the application object, so the Context given to the repository must be an HBApp. SMS
 * entries go through findMatchModel, then findTransactionIds and findUnlinkedTransactionId, then
 * an insert or a reuse of an existing row, and finally a journal update that records the link. QR
 * receipts are stored by saveQrCode first, because saveExpenses and saveReceiptItems link each new
 * expense back to the stored code through insertQrExpenseLink.
 */
package com.midabex.newhomebuh.data.repository

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import app.common.DateUtils
import app.receipt.mapping.SmsJournalParser
import com.midabex.homebuh.HBApp
import com.midabex.homebuh.HomeBuhContract
import com.midabex.homebuh.parcel.AccountItem
import com.midabex.homebuh.parcel.TransferRecord
import com.midabex.homebuh.util.AppUtils
import com.midabex.homebuh.util.DateFormats
import com.midabex.newhomebuh.domain.models.Account
import com.midabex.newhomebuh.domain.models.CategoryModel
import com.midabex.newhomebuh.domain.models.Currency
import com.midabex.newhomebuh.domain.models.CurrencyList
import com.midabex.newhomebuh.domain.models.match.MatchModel
import com.midabex.newhomebuh.domain.models.match.QRMatchModel
import com.midabex.newhomebuh.domain.models.qr.QRCodeModel
import com.midabex.newhomebuh.domain.models.qr.qrapi.QRAPI
import com.midabex.newhomebuh.domain.models.qr.qrui.Receipt
import com.midabex.newhomebuh.domain.models.qr.qrui.ReceiptBase
import com.midabex.newhomebuh.domain.models.qr.qrui.ReceiptItemUI
import com.midabex.newhomebuh.domain.models.sms.JournalSMS
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import java.text.DateFormat
import java.text.ParseException
import java.util.Date

/**
 * Holds a single Context and sends every query through its contentResolver. Many members cast that
 * context to HBApp to read userId, so passing any other Context makes those members throw
 * ClassCastException.
 */
class DatabaseRepository(private val context: Context) {

    companion object {
        /**
         * Projection for the currencies getter. Column order is free because the getter looks up
         * each column by name.
         */
        private val currencyColumns = arrayOf("_id", "Deleted", "CurrencyList", "CurDefault")
    }

    /**
     * Two-step lookup. Each non-deleted Currency row stores a CurrencyList id, which is resolved
     * in the CurrencyList table to its NameTicker. The method returns true at the first ticker
     * equal to "RUB" or "RUR". Example: currency rows pointing to list ids 3 and 7, where 7 has
     * ticker "RUB", give true after the second inner query.
     */
    fun hasRubCurrency(): Boolean {
        val currencyCursor = context.contentResolver.query(
            HomeBuhContract.CurrencyRawContract.contentUri,
            arrayOf("CurrencyList"),
            "Deleted <> 1", null, null
        )
        // A null or empty cursor goes straight to the false result.
        if ((currencyCursor != null) && (currencyCursor.count > 0)) {
            while (currencyCursor.moveToNext()) {
                // Column 0 is the only projected column, CurrencyList. It is read as a string
                // because it is then bound as a selection argument.
                val currencyListId = currencyCursor.getString(0)
                val rubCursor = context.contentResolver.query(
                    HomeBuhContract.CurrencyListContract.contentUri,
                    arrayOf("NameTicker"),
                    "_id = ? AND Deleted <> 1", arrayOf(currencyListId), null
                )
                if ((rubCursor != null) && (rubCursor.count > 0)) {
                    // Only the first matching list row is inspected, because its _id is the
                    // filter.
                    rubCursor.moveToFirst()
                    val currencyName = rubCursor.getString(0)
                    if (currencyName == "RUB" || currencyName == "RUR") {
                        // Both cursors are closed before the early return, since the outer loop is
                        // left partway through.
                        rubCursor.close()
                        currencyCursor.close()
                        return true
                    }
                }
                rubCursor?.close()
            }
        }
        currencyCursor?.close()
        return false
    }

    /**
     * Returns the _id column of the first card row for this user and card number, or -1 when there
     * is none.
     */
    fun getCardAccountId(card: String): Int {
        var accountId = -1
        val cursor = context.contentResolver.query(
            HomeBuhContract.CardNumbersContract.contentUri, HomeBuhContract.CardNumbersContract.columns,
            "UserId = ? AND CardNumber = ? ", arrayOf((context as HBApp).userId, card), null
        )
        if ((cursor != null) && (cursor.count > 0)) {
            // From the initial position before the first row, moveToNext lands on the first row.
            cursor.moveToNext()
            accountId = cursor.getInt(cursor.getColumnIndex("_id"))
            cursor.close()
        }
        return accountId
    }

    /**
     * Runs a new query on every access, with no caching. There is no selection, so deleted rows
     * are included and flagged. CurDefault equal to 1 becomes hideCurrency. getColumnIndexOrThrow
     * throws IllegalArgumentException if the provider omits a column.
     */
    val currencies: List<Currency> get() {
        val currencies = ArrayList<Currency>()
        val cursor = context.contentResolver.query(
            HomeBuhContract.CurrencyContract.contentUri,
            currencyColumns, null, null, null
        )
        if ((cursor != null) && (cursor.count > 0)) {
            // The do/while loop needs a current row before its first pass, which count > 0
            // guarantees after moveToFirst.
            cursor.moveToFirst()
            do {
                val _id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
                val currencyList = cursor.getInt(cursor.getColumnIndexOrThrow("CurrencyList"))
                val hideCurrency = cursor.getInt(cursor.getColumnIndexOrThrow("CurDefault")) == 1
                val deleted = cursor.getInt(cursor.getColumnIndexOrThrow("Deleted")) == 1
                val currency = Currency(_id, currencyList, hideCurrency, deleted)
                currencies.add(currency)
            } while (cursor.moveToNext())
            cursor.close()
        }
        return currencies
    }

    /**
     * Returns every CurrencyList row, including deleted ones because there is no selection, as id
     * and ticker pairs. The list is empty when the cursor is null or has no rows.
     */
    fun getCurrencyList(): ArrayList<CurrencyList> {
        val currencyList = ArrayList<CurrencyList>()
        val cursor = context.contentResolver.query(
            HomeBuhContract.CurrencyListContract.contentUri,
            arrayOf("_id", "NameTicker"), null, null, null
        )
        if ((cursor != null) && (cursor.count > 0)) {
            // moveToNext from before the first row has the same effect as moveToFirst here.
            cursor.moveToNext()
            do {
                val _id = cursor.getInt(cursor.getColumnIndex("_id"))
                val nameTicker = cursor.getString(cursor.getColumnIndex("NameTicker"))
                val currencyListItem = CurrencyList(_id, nameTicker)
                currencyList.add(currencyListItem)
            } while (cursor.moveToNext())
            cursor.close()
        }
        return currencyList
    }

    /**
     * Counts currency rows whose Deleted equals "0". A null cursor gives 0.
     */
    fun getCurrencyCount(): Int {
        var count = 0
        val cursor = context.contentResolver.query(
            HomeBuhContract.CurrencyContract.contentUri,
            arrayOf("Deleted"), "Deleted = ?", arrayOf("0"), null
        )
        if (cursor != null) {
            count = cursor.count
            cursor.close()
        }
        return count
    }

    /**
     * The result depends on how many QR rows store exactly this JSON. With exactly one row, it
     * returns the number of QRCodeTransaction links to that row's id. With more than one row, it
     * returns the number of those duplicate QR rows, without querying the links. With no row, qrId
     * stays "" and the link query runs with that value. Example: two rows with the same JSON give
     * 2.
     */
    fun getQrLinkCount(qrJson: String?): Int {
        if (qrJson == null) return 0
        val countCursor = context.contentResolver?.query(
            HomeBuhContract.QRCodeContract.contentUri,
            arrayOf("_id"), "QrJson = ?", arrayOf(qrJson),
            null
        )
        var qrId = ""
        // Column 0 is the row's _id, read as a string so it can be bound to QRCodeId.
        if ((countCursor != null) && (countCursor.count == 1)) {
            countCursor.moveToFirst()
            qrId = countCursor.getString(0)
            countCursor.close()
        } else {
            if ((countCursor != null) && (countCursor.count > 1)) {
                val amount = countCursor.count
                countCursor.close()
                return amount
            }
            countCursor?.close()
        }
        val linkCursor = context.contentResolver.query(
            HomeBuhContract.QRCodeTransactionContract.contentUri, arrayOf("_id"),
            "QRCodeId = ?", arrayOf(qrId), null
        )
        // A null link cursor counts as zero links.
        val size = linkCursor?.count ?: 0
        linkCursor?.close()
        return size
    }

    /**
     * Counts this user's journal rows whose IsShowSms is 0. The projected column has no effect on
     * the count. showAllSms sets these rows to 1.
     */
    fun getUnshownSmsCount(): Int {
        var count = 0
        val cursor = context.contentResolver.query(
            HomeBuhContract.SMSJournalContract.contentUri,
            arrayOf("SmsDescription"),
            "AccountId= ? AND IsShowSms= ?",
            arrayOf((context as HBApp).userId, "0"), null
        )
        if (cursor != null) {
            count = cursor.count
            cursor.close()
        }
        return count
    }

    /**
     * Lists accounts with the idColumns projection and no selection, so it is not filtered by
     * user. Each row reads the _id and Account columns.
     */
    fun getAccountList(): ArrayList<AccountItem> {
        val accountList = ArrayList<AccountItem>()
        val cursor = context.contentResolver.query(
            HomeBuhContract.AccountsContract.contentUri,
            HomeBuhContract.AccountsContract.idColumns, null, null, null
        )
        if ((cursor != null) && (cursor.count > 0)) {
            cursor.moveToFirst()
            do {
                val _id = cursor.getInt(cursor.getColumnIndex("_id"))
                val name = cursor.getString(cursor.getColumnIndex("Account"))
                accountList.add(AccountItem(_id, name))
            } while (cursor.moveToNext())
            cursor.close()
        }
        return accountList
    }


    /**
     * Sorting SmsDate in descending order with LIMIT 1 gives this user's newest SMS date. When
     * there are no rows, it falls back to Date().time, which is the current time in milliseconds.
     */
    fun getLastSmsDate(): Long {
        val cursor = context.contentResolver.query(
            HomeBuhContract.SMSJournalContract.contentUri,
            arrayOf("AccountId", "SmsDate"),
            "AccountId= ?", arrayOf((context as HBApp).userId),
            "SmsDate desc LIMIT 1"
        )
        if ((cursor != null) && (cursor.count > 0)) {
            cursor.moveToFirst()
            val smsTimeMillis = cursor.getLong(cursor.getColumnIndex("SmsDate"))
            cursor.close()
            return smsTimeMillis
        }
        return Date().time
    }

    /**
     * Mirror of getLastSmsDate with ascending order. When userId is null it skips the query and
     * returns the current time.
     */
    fun getFirstSmsDate(): Long {
        if ((context as HBApp).userId != null) {
            val cursor = (context as HBApp).contentResolver.query(
                HomeBuhContract.SMSJournalContract.contentUri,
                arrayOf("AccountId", "SmsDate"),
                "AccountId= ?", arrayOf((context as HBApp).userId),
                "SmsDate asc LIMIT 1"
            )
            if ((cursor != null) && (cursor.count > 0)) {
                cursor.moveToFirst()
                val smsTimeMillis = cursor.getLong(cursor.getColumnIndex("SmsDate"))
                cursor.close()
                return smsTimeMillis
            }
        }
        return Date().time
    }

    /**
     * Returns true when the cursor is null or this user has no journal rows at all, including rows
     * marked deleted, because the selection has no Deleted filter.
     */
    fun hasNoSms(): Boolean {
        val cursor = context.contentResolver.query(
            HomeBuhContract.SMSJournalContract.contentUri,
            arrayOf("SmsDescription"),
            "AccountId = ? ",
            arrayOf((context as HBApp).userId), null
        )
        if ((cursor != null) && (cursor.count > 0)) {
            cursor.close()
            return false
        }
        return true
    }

    /**
     * Matches the whole SMS text exactly, for this user, against the raw journal URI, using the
     * SMSJournalContract column set as the projection.
     */
    fun hasSmsText(text: String): Boolean {
        val cursor = context.contentResolver.query(
            HomeBuhContract.SMSJournalRawContract.contentUri, HomeBuhContract.SMSJournalContract.columns,
            "AccountId= ? AND SmsText = ?", arrayOf((context as HBApp).userId, text), null
        )
        if ((cursor != null) && (cursor.count > 0)) {
            cursor.close()
            return true
        }
        cursor?.close()
        return false
    }

    /**
     * Runs one delete per journal item, keyed by user id and the item's description, and adds up
     * the rows removed. Two items with the same description do not double the count: the first
     * delete removes the match, and the second finds nothing.
     */
    fun deleteMatchesForSms(smsList: List<JournalSMS>): Int {
        var deletedCount = 0
        for (journalItem in smsList) {
            deletedCount += context.contentResolver.delete(
                HomeBuhContract.SMSMatchContract.contentUri, "UserAccountId = ?  AND Description = ?",
                arrayOf((context as HBApp).userId, journalItem.description)
            )
        }
        return deletedCount
    }

    /**
     * Removes every SMS match row belonging to this user and returns the count the provider
     * reports.
     */
    fun deleteMatches(): Int {
        val deletedCount = context.contentResolver.delete(
            HomeBuhContract.SMSMatchContract.contentUri, "UserAccountId = ?",
            arrayOf((context as HBApp).userId)
        )
        return deletedCount
    }

    /**
     * Has two modes. A null or empty list hard-deletes all of this user's journal rows and all of
     * their SMS matches. A non-empty list only soft-deletes the listed rows by setting Deleted =
     * 1, one update per item keyed by user id and _id, and leaves matches untouched. With no user
     * id the method does nothing.
     */
    fun updateSmsDeletedState(journalItems: ArrayList<JournalSMS>?) {
        if ((context as HBApp).userId == null) return
        val updateValues: ContentValues
        if ((journalItems == null) || journalItems.isEmpty()) {
            (context as HBApp).contentResolver.delete(
                HomeBuhContract.SMSJournalContract.contentUri, "AccountId= ?",
                arrayOf((context as HBApp).userId)
            )
            (context as HBApp).contentResolver.delete(
                HomeBuhContract.SMSMatchContract.contentUri, "UserAccountId= ?",
                arrayOf((context as HBApp).userId)
            )
        } else {
            // One ContentValues object serves every update, because only Deleted changes.
            updateValues = ContentValues()
            updateValues.put("Deleted", 1)
            for (journalItem in journalItems) {
                (context as HBApp).contentResolver.update(
                    HomeBuhContract.SMSJournalContract.contentUri, updateValues,
                    "AccountId= ? AND _id = ?", arrayOf((context as HBApp).userId, journalItem._id.toString())
                )
            }
        }
    }

    fun deleteQrCodes(receiptList: ArrayList<QRCodeModel>) {
        // An empty list wipes both QR tables completely. The null selection means every row, for
        // every user.
        if (receiptList.isEmpty()) {
            context.contentResolver.delete(HomeBuhContract.QRCodeContract.contentUri, null, null)
            context.contentResolver.delete(HomeBuhContract.QRCodeTransactionContract.contentUri, null, null)
        } else {
            // For each receipt, its link rows are removed first, by the receipt's id, and then the
            // QR row itself is removed, by its code text.
            for (receipt in receiptList) {
                val whereTransaction = "QRCodeId = ?"
                val argsTransaction = arrayOf(receipt.id.toString())
                context.contentResolver.delete(HomeBuhContract.QRCodeTransactionContract.contentUri, whereTransaction, argsTransaction)
                val whereQrCode = "QRCode = ?"
                val argsQrCode = arrayOf(receipt.qrCode)
                context.contentResolver.delete(HomeBuhContract.QRCodeContract.contentUri, whereQrCode, argsQrCode)
            }
        }
    }

    /**
     * Marks all of this user's unshown journal rows as shown by changing IsShowSms from 0 to 1.
     */
    fun showAllSms() {
        val values = ContentValues()
        values.put("IsShowSms", 1)
        context.contentResolver.update(
            HomeBuhContract.SMSJournalContract.contentUri, values, "AccountId= ?  AND IsShowSms = ? ",
            arrayOf((context as HBApp).userId, "0")
        )
    }

    /**
     * Reads the raw accounts URI, filtered by Name equal to the user id and Deleted = 0. Hidden
     * accounts are included and flagged. Without a user id it returns an empty list.
     */
    val userAccounts: ArrayList<Account> get() {
        val accountList = ArrayList<Account>()
        if ((context as HBApp).userId != null) {
            val cursor = (context as HBApp).contentResolver.query(
                HomeBuhContract.AccountsRawContract.contentUri, HomeBuhContract.AccountsContract.hiddenColumns,
                "Name = ? AND Deleted = ?",
                arrayOf((context as HBApp).userId, "0"), null
            )
            if ((cursor != null) && (cursor.count > 0)) {
                cursor.moveToFirst()
                do {
                    val _id = cursor.getInt(cursor.getColumnIndex("_id"))
                    val name = cursor.getString(cursor.getColumnIndex("Account"))
                    val isHidden = cursor.getInt(cursor.getColumnIndex("Hidden")) == 1
                    val isDeleted = cursor.getInt(cursor.getColumnIndex("Deleted")) == 1
                    val image = cursor.getInt(cursor.getColumnIndex("Image"))
                    accountList.add(Account(_id, name, isDeleted, isHidden, image))
                } while (cursor.moveToNext())
                cursor.close()
            }
        }
        return accountList
    }

    /**
     * Returns all of this user's card rows, deleted or not, each as TransferRecord(_id, AccountId,
     * UserId, CardNumber, Deleted). It is queried again on every access.
     */
    val accountCards: List<TransferRecord> get() {
        val accountList = ArrayList<TransferRecord>()
        val cursor = context.contentResolver.query(
            HomeBuhContract.CardNumbersContract.contentUri,
            HomeBuhContract.CardNumbersContract.columns,
            "UserId = ? ",
            arrayOf((context as HBApp).userId), null
        )
        if ((cursor != null) && (cursor.count > 0)) {
            cursor.moveToFirst()
            do {
                val _id = cursor.getInt(cursor.getColumnIndex("_id"))
                val accountId = cursor.getString(cursor.getColumnIndex("AccountId"))
                val userId = cursor.getString(cursor.getColumnIndex("UserId"))
                val cardNumber = cursor.getString(cursor.getColumnIndex("CardNumber"))
                val deleted = cursor.getInt(cursor.getColumnIndex("Deleted"))
                accountList.add(TransferRecord(_id, accountId, userId, cardNumber, deleted))
            } while (cursor.moveToNext())
            cursor.close()
        }
        return accountList
    }

    /**
     * deleted is compared as a string against the Deleted column. saveCard passes "1" to find a
     * soft-deleted card that it can revive.
     */
    fun hasCard(cardNumber: String, deleted: String): Boolean {
        val cursor = context.contentResolver.query(
            HomeBuhContract.CardNumbersContract.contentUri,
            arrayOf("UserId", "AccountId", "CardNumber", "Deleted"),
            "UserId = ? AND CardNumber = ? AND Deleted = ? ",
            arrayOf((context as HBApp).userId, cardNumber, deleted), null
        )
        if ((cursor != null) && (cursor.count > 0)) {
            cursor.close()
            return true
        }
        return false
    }

    @SuppressLint("SimpleDateFormat")
    fun getExchangeRate(currency: Int): Double {
        var rate = 0.0
        // Today is formatted with the device's locale date format and then parsed back to seconds.
        // The resulting key comes from a date-only string, so it has the same form as Rate.MyDate
        // keys built the same way.
        val currentDateFormat: DateFormat = android.text.format.DateFormat.getDateFormat(context)
        var currentDate: Long = 0
        try {
            // If parsing fails, currentDate stays 0 and the lookup runs with MyDate = 0.
            currentDate = AppUtils.parseDateToSeconds(context, currentDateFormat.format(Date()))
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        val cursor = context.contentResolver.query(
            HomeBuhContract.RateContract.contentUri,
            arrayOf("MyCurrency", "MyDate", "Rate"),
            "MyDate = ? AND MyCurrency = ? ", arrayOf(currentDate.toString(), currency.toString()), null
        )
        if ((cursor != null) && (cursor.count > 0)) {
            cursor.moveToNext()
            val rateIndex = cursor.getColumnIndexOrThrow("Rate")
            rate = cursor.getDouble(rateIndex)
        }
        cursor?.close()
        return rate
    }

    fun getLastUsedQrAccountId(): Int {
        // Defaults to 1 until saveLastUsedQrAccountId has stored a value.
        return context.getSharedPreferences("hbapp_shared_pref", Context.MODE_PRIVATE)
            .getInt("last_used_qr_account_id", 1)
    }

    @SuppressLint("CommitPrefEdits", "ApplySharedPref")
    private fun saveLastUsedQrAccountId(id: Int) {
        context.getSharedPreferences("hbapp_shared_pref", Context.MODE_PRIVATE)
            .edit()
            .putInt("last_used_qr_account_id", id)
            .commit() // используем synchronously
    }

    /**
     * Builds a MatchModel from the first SMS match row for this user, description and type
     * variant, or returns null when there is none. With duplicates, only the first row is used,
     * and no sort order is given. A non-zero Deleted becomes true.
     */
    fun findMatchModel(type: Int, description: String): MatchModel? {
        val cursor = context.contentResolver.query(
            HomeBuhContract.SMSMatchContract.contentUri,
            HomeBuhContract.SMSMatchContract.columns,
            "UserAccountId = ? AND Description = ? AND MatchTypeVariant = ?",
            arrayOf((context as HBApp).userId, description, type.toString()), null
        )
        if ((cursor != null) && (cursor.count != 0)) {
            cursor.moveToFirst()
            val account = cursor.getString(cursor.getColumnIndex("Account"))
            val category = cursor.getLong(cursor.getColumnIndex("Category"))
            val subCategory = cursor.getLong(cursor.getColumnIndex("SubCategory"))
            val descriptionResult = cursor.getString(cursor.getColumnIndex("Description"))
            val deleted = cursor.getInt(cursor.getColumnIndex("Deleted")) != 0
            val matchType = cursor.getInt(cursor.getColumnIndex("MatchTypeVariant"))
            val date = cursor.getLong(cursor.getColumnIndex("DateSave"))
            val match = MatchModel(account, category, subCategory, descriptionResult, deleted, matchType, date)
            cursor.close()
            return match
        }
        cursor?.close()
        return null
    }

    /**
     * The selection is a scalar subquery followed by a Description condition. The user id is bound
     * to the subquery's Name placeholder and the description to Description. The first row yields
     * the subcategory and description. It returns null when there is no user id or no row.
     */
    fun findQrMatchByDescription(description: String): QRMatchModel? {
        var match: QRMatchModel? = null
        if ((context as HBApp).userId != null) {
            val cursor = (context as HBApp).contentResolver.query(
                HomeBuhContract.QRMatchContract.contentUri,
                HomeBuhContract.QRMatchContract.columns,
                "(SELECT Category.Name FROM QRMatch INNER JOIN Category ON (QRMatch.SubCategory = Category._id) WHERE Name = ?) AND Description = ? ",
                arrayOf((context as HBApp).userId, description), null
            )
            if ((cursor != null) && (cursor.count != 0)) {
                cursor.moveToFirst()
                val subCategory = cursor.getLong(cursor.getColumnIndex("SubCategory"))
                val descr = cursor.getString(cursor.getColumnIndex("Description"))
                match = QRMatchModel(subCategory, descr)
                cursor.close()
            }
        }
        return match
    }

    /**
     * Follows the link table from the expense id to its QRCodeId, then reads that code's QrJson.
     * It returns null when the expense has no link, and "" when a link exists but its QR row no
     * longer does.
     */
    fun getQrJsonByExpenseId(expenseId: Long): String? {
        val transactionCursor = context.contentResolver.query(
            HomeBuhContract.QRCodeTransactionContract.contentUri,
            arrayOf("QRCodeId"),
            "ExpensesId = ?",
            arrayOf(expenseId.toString()), null
        )
        if ((transactionCursor != null) && (transactionCursor.count > 0)) {
            // Only the first link is followed, even if several rows reference the same expense.
            transactionCursor.moveToNext()
            val qrCodeCursor = context.contentResolver.query(
                HomeBuhContract.QRCodeContract.contentUri,
                arrayOf("QrJson"),
                "_id = ?",
                arrayOf(transactionCursor.getString(transactionCursor.getColumnIndex("QRCodeId"))),
                null
            )
            var qrJson = ""
            if ((qrCodeCursor != null) && (qrCodeCursor.count > 0)) {
                qrCodeCursor.moveToFirst()
                qrJson = qrCodeCursor.getString(qrCodeCursor.getColumnIndex("QrJson"))
                qrCodeCursor.close()
            }
            transactionCursor.close()
            return qrJson
        }
        return null
    }

    /**
     * Returns the QrJson of the first row whose QRCode equals the given text, or null when there
     * is none.
     */
    fun getQrJsonByCode(qrCode: String?): String? {
        val cursor = context.contentResolver.query(
            HomeBuhContract.QRCodeContract.contentUri,
            arrayOf("QrJson"),
            "QRCode = ?",
            arrayOf(qrCode), null
        )
        if ((cursor != null) && (cursor.count > 0)) {
            cursor.moveToNext()
            val qrJson = cursor.getString(cursor.getColumnIndex("QrJson"))
            cursor.close()
            return qrJson
        }
        return null
    }

    fun getQrCodesLimit(limit: Int): ArrayList<QRCodeModel> {
        // Fetches limit × 15 rows, newest _id first. Example: limit 2 gives 30 rows, the same rows
        // as pages 0 and 1 of getQrCodesPage. limit 0 gives an empty list.
        val cursor = context.contentResolver.query(
            HomeBuhContract.QRCodeContract.contentUri, HomeBuhContract.QRCodeContract.columns,
            null, null, "_id desc limit " + (limit * 15)
        ) ?: return ArrayList()
        val receiptList = ArrayList<QRCodeModel>()
        try {
            if (cursor.count > 0) {
                while (cursor.moveToNext()) {
                    // Columns are read by position, so QRCodeContract.columns must list the id,
                    // the code text and the JSON in that order.
                    val qrId = cursor.getLong(0)
                    val qrCode = cursor.getString(1)
                    val qrApiJson = cursor.getString(2)
                    val serializer = QRAPI.serializer()
                    // The stored JSON goes through DateUtils.convertDateString before decoding. A
                    // null result throws NullPointerException from !!, and undecodable JSON throws
                    // from Json.decodeFromString. Either exception leaves the method, but the
                    // finally block still closes the cursor.
                    val clearJson = DateUtils.convertDateString(qrApiJson)
                    val qrApi = Json.decodeFromString(serializer, clearJson!!)
                    val receiptItem = QRCodeModel(qrId, qrCode, qrApi)
                    receiptList.add(receiptItem)
                }
            }
        } finally {
            cursor.close()
        }
        return receiptList
    }

    fun getQrCodesPage(page: Int): ArrayList<QRCodeModel> {
        // Pages hold 15 rows each, newest first, with an offset of page × 15. Example: page 2
        // gives rows 31 to 45.
        val cursor = context.contentResolver.query(
            HomeBuhContract.QRCodeContract.contentUri, HomeBuhContract.QRCodeContract.columns,
            null, null, "_id desc limit 15 offset ${page * 15}"
        ) ?: return ArrayList()
        val receiptList = ArrayList<QRCodeModel>()
        // Rows are decoded exactly as in getQrCodesLimit.
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                val qrId = cursor.getLong(0)
                val qrCode = cursor.getString(1)
                val qrApiJson = cursor.getString(2)
                val serializer = QRAPI.serializer()
                val clearJson = DateUtils.convertDateString(qrApiJson)
                val qrApi = Json.decodeFromString(serializer, clearJson!!)
                val receiptItem = QRCodeModel(qrId, qrCode, qrApi)
                receiptList.add(receiptItem)
            }
        }
        cursor.close()
        return receiptList
    }

    /**
     * Returns true when any row stores exactly this code text.
     */
    fun existsQrCode(qrCode: String): Boolean {
        val cursor = context.contentResolver.query(
            HomeBuhContract.QRCodeContract.contentUri, arrayOf("_id"),
            "QRCode = ?", arrayOf(qrCode), null
        )
        return if ((cursor != null) && (cursor.count > 0)) {
            cursor.close()
            true
        } else {
            false
        }
    }

    /**
     * Either revives or inserts a card. If the user has a soft-deleted row for this card (Deleted
     * = 1), that row is reset to Deleted 0 and pointed at accountId. Otherwise a new active row is
     * inserted with the user id, card number and account.
     */
    fun saveCard(card: String, accountId: Int) {
        val isCardExists: Boolean
        val rawUpdateWhere: String
        val values = ContentValues()
        isCardExists = hasCard(card, "1")
        val deleted = 0
        if (isCardExists) {
            values.put("Deleted", deleted)
            values.put("AccountId", accountId)
            rawUpdateWhere = "UserId = ? AND CardNumber = ? AND Deleted = ? "
            val result = context.contentResolver.update(
                HomeBuhContract.CardNumbersContract.contentUri, values, rawUpdateWhere,
                arrayOf((context as HBApp).userId, card, "1")
            )
            result.toString()
        } else {
            values.put("Deleted", deleted)
            values.put("CardNumber", card)
            values.put("AccountId", accountId)
            values.put("UserId", (context as HBApp).userId)
            context.contentResolver.insert(HomeBuhContract.CardNumbersContract.contentUri, values)
        }
    }

    /**
     * Lets saveQrCode skip a code text that is already stored.
     */
    private fun hasQrCodeRecord(qrString: String?): Boolean {
        val matchCursor = context.contentResolver.query(
            HomeBuhContract.QRCodeContract.contentUri,
            arrayOf("_id"),
            "QRCode = ?", arrayOf(qrString), null
        )
        if ((matchCursor != null) && (matchCursor.count > 0)) {
            matchCursor.close()
            return true
        }
        matchCursor?.close()
        return false
    }

    /**
     * Uses the same selection as findQrMatchByDescription. It returns the first hit's _id, or -1
     * when there is none, which saveQrMatch uses to choose between insert and update.
     */
    private fun findQrMatchId(description: String?): Int {
        val matchCursor = context.contentResolver.query(
            HomeBuhContract.QRMatchContract.contentUri,
            arrayOf("_id"),
            "(SELECT Category.Name FROM QRMatch INNER JOIN Category ON (QRMatch.SubCategory = Category._id) WHERE Name = ?) AND Description = ? ",
            arrayOf((context as HBApp).userId, description), null
        )
        if ((matchCursor != null) && (matchCursor.count > 0)) {
            matchCursor.moveToNext()
            val matchId = matchCursor.getInt(matchCursor.getColumnIndex("_id"))
            matchCursor.close()
            return matchId
        }
        matchCursor?.close()
        return -1
    }

    /**
     * The arguments follow the placeholder order: description, then type, then user id. It returns
     * -1 when there is no match, which saveMatch treats as "insert".
     */
    private fun findMatchId(type: Int, description: String?): Int {
        val matchCursor = context.contentResolver.query(
            HomeBuhContract.SMSMatchContract.contentUri,
            arrayOf("_id"),
            "Description = ? AND MatchTypeVariant = ?  AND UserAccountId = ?",
            arrayOf(description, type.toString(), (context as HBApp).userId), null
        )
        if ((matchCursor != null) && (matchCursor.count > 0)) {
            matchCursor.moveToNext()
            val matchId = matchCursor.getInt(matchCursor.getColumnIndex("_id"))
            matchCursor.close()
            return matchId
        }
        matchCursor?.close()
        return -1
    }

    /**
     * attributes 0 maps to CategoryType 2, and any other value maps to 1. A root category has
     * Parent NULL or 0. Only visible, non-deleted rows whose Name holds this user id are returned.
     * Without a user id the list is empty.
     */
    fun getRootCategories(attributes: Int): ArrayList<CategoryModel> {
        val categoryType = if (attributes == 0) 2 else 1
        val categoryList = ArrayList<CategoryModel>()
        if ((context as HBApp).userId != null) {
            val cursor = (context as HBApp).contentResolver.query(
                HomeBuhContract.CategoryContract.contentUri, HomeBuhContract.CategoryContract.columnsWithId,
                "CategoryType = ? AND (Parent IS NULL OR Parent = ?) AND Deleted = ? AND Hidden = ? AND Name = ? ",
                arrayOf(categoryType.toString(), "0", "0", "0", (context as HBApp).userId), null
            )
            if ((cursor != null) && (cursor.count > 0)) {
                cursor.moveToNext()
                do {
                    // The Name column holds the user id, so it is read as an int and passed as the
                    // model's first field.
                    val name = cursor.getInt(cursor.getColumnIndex("Name"))
                    val category = cursor.getString(cursor.getColumnIndex("Category"))
                    val _id = cursor.getInt(cursor.getColumnIndex("_id"))
                    val type = cursor.getInt(cursor.getColumnIndex("CategoryType"))
                    val parent = cursor.getInt(cursor.getColumnIndex("Parent"))
                    val categoryItem = CategoryModel(name, category, _id, type, parent)
                    categoryList.add(categoryItem)
                } while (cursor.moveToNext())
                cursor.close()
            }
        }
        return categoryList
    }

    /**
     * Returns only the direct children of id, one level deep, that are visible, not deleted and
     * owned by this user.
     */
    fun getSubCategories(id: Int): ArrayList<CategoryModel> {
        val subcategoryList = ArrayList<CategoryModel>()
        val cursor = context.contentResolver.query(
            HomeBuhContract.CategoryContract.contentUri, HomeBuhContract.CategoryContract.columnsWithId,
            "Parent = ? AND Deleted = ? AND Hidden = ? AND Name = ? ",
            arrayOf(id.toString(), "0", "0", (context as HBApp).userId),
            null
        )
        if ((cursor != null) && (cursor.count > 0)) {
            cursor.moveToNext()
            do {
                val name = cursor.getInt(cursor.getColumnIndex("Name"))
                val category = cursor.getString(cursor.getColumnIndex("Category"))
                val _id = cursor.getInt(cursor.getColumnIndex("_id"))
                val type = cursor.getInt(cursor.getColumnIndex("CategoryType"))
                val parent = cursor.getInt(cursor.getColumnIndex("Parent"))
                val categoryItem = CategoryModel(name, category, _id, type, parent)
                subcategoryList.add(categoryItem)
            } while (cursor.moveToNext())
            cursor.close()
        }
        return subcategoryList
    }

    /**
     * Uses the same type mapping as getRootCategories, 0 to 2 and anything else to 1. LastChange
     * is stored in seconds.
     */
    fun insertSubCategory(type: Int, name: String, parentId: Int) {
        val categoryType = if (type == 0) 2 else 1
        val userId = (context as HBApp).userId
        val values = ContentValues()
        values.put("Name", userId)
        values.put("Category", name)
        values.put("Parent", 0)
        values.put("CategoryType", categoryType)
        values.put("LastChange", Date().time / 1000)
        values.put("Deleted", 0)
        values.put("Hidden", 0)
        values.put("Parent", parentId)
        (context as HBApp).contentResolver.insert(HomeBuhContract.CategoryContract.contentUri, values)
    }

    /**
     * Inserts a root category with Parent 0, which matches the Parent filter in getRootCategories.
     * Type 0 is stored as CategoryType 2, and anything else as 1.
     */
    fun insertCategory(type: Int, name: String) {
        val categoryType = if (type == 0) 2 else 1
        val values = ContentValues()
        values.put("Name", (context as HBApp).userId)
        values.put("Category", name)
        values.put("Parent", 0)
        values.put("CategoryType", categoryType)
        values.put("LastChange", Date().time / 1000)
        values.put("Deleted", 0)
        values.put("Hidden", 0)
        (context as HBApp).contentResolver.insert(HomeBuhContract.CategoryContract.contentUri, values)
    }

    /**
     * Looks up a category by _id alone, with no user, Deleted or Hidden filter. The id is narrowed
     * to Int for the model.
     */
    fun getCategoryById(id: Long): CategoryModel? {
        val cursor = context.contentResolver.query(
            HomeBuhContract.CategoryContract.contentUri,
            HomeBuhContract.CategoryContract.columnsWithId, "_id = ?",
            arrayOf(id.toString()), null
        )
        if ((cursor != null) && (cursor.count > 0)) {
            cursor.moveToNext()
            val nameId = cursor.getInt(cursor.getColumnIndex("Name"))
            val categoryName = cursor.getString(cursor.getColumnIndex("Category"))
            val type = cursor.getInt(cursor.getColumnIndex("CategoryType"))
            val parent = cursor.getInt(cursor.getColumnIndex("Parent"))
            cursor.close()
            val category = CategoryModel(nameId, categoryName, id.toInt(), type, parent)
            return category
        }
        return null
    }

    /**
     * The match is built by SmsJournalParser.createMatch. If no row exists for this type,
     * description and user, a full row is inserted. Otherwise only Category and SubCategory of the
     * existing row are changed, and its Account and DateSave are kept. Either way, the journal
     * item's linked transaction is then re-categorised.
     */
    fun saveMatch(category: CategoryModel, journalItem: JournalSMS) {
        val matchModel = SmsJournalParser.createMatch(category, journalItem)
        val existingMatchId = findMatchId(journalItem.typeVariant, journalItem.description)
        val values: ContentValues
        if (existingMatchId == -1) {
            values = ContentValues()
            values.put("UserAccountId", (context as HBApp).userId)
            values.put("Account", matchModel.account)
            values.put("Category", matchModel.categoryId)
            values.put("SubCategory", matchModel.subCategoryId)
            values.put("Description", matchModel.description)
            values.put("Deleted", matchModel.isDeleted)
            values.put("MatchTypeVariant", matchModel.matchTypeVariant)
            values.put("DateSave", matchModel.date)
            (context as HBApp).contentResolver.insert(HomeBuhContract.SMSMatchContract.contentUri, values)
        } else {
            values = ContentValues()
            values.put("Category", matchModel.categoryId)
            values.put("SubCategory", matchModel.subCategoryId)
            context.contentResolver.update(
                HomeBuhContract.SMSMatchContract.contentUri, values, "_id = ? ",
                arrayOf(existingMatchId.toString())
            )
        }
        updateTransactionCategory(matchModel, journalItem)
    }

    /**
     * A null category returns without any change. A new match row holds only SubCategory and
     * Description. An existing one has only SubCategory replaced.
     */
    fun saveQrMatch(category: CategoryModel?, description: String) {
        category ?: return
        val matchModel = SmsJournalParser.createQrMatch(category, description)
        val existingMatchId = findQrMatchId(description)
        val values: ContentValues
        if (existingMatchId == -1) {
            values = ContentValues()
            values.put("SubCategory", matchModel.subCategoryId)
            values.put("Description", matchModel.description)
            context.contentResolver.insert(HomeBuhContract.QRMatchContract.contentUri, values)
        } else {
            values = ContentValues()
            values.put("SubCategory", matchModel.subCategoryId)
            context.contentResolver.update(
                HomeBuhContract.QRMatchContract.contentUri, values, "_id = ? ",
                arrayOf(existingMatchId.toString())
            )
        }
    }

    /**
     * Does nothing when either argument is null or the code text is already stored. The JSON is
     * written with the same QRAPI serializer that the page readers decode with.
     */
    fun saveQrCode(qrString: String?, qrApi: QRAPI?) {
        if ((qrString != null) && (qrApi != null) && !hasQrCodeRecord(qrString)) {
            val values = ContentValues()
            values.put("QRCode", qrString)
            values.put("QrJson", Json.encodeToString(QRAPI.serializer(), qrApi))
            context.contentResolver.insert(HomeBuhContract.QRCodeContract.contentUri, values)
        }
    }

    /**
     * Turns the receipt time into the stored day key, using formatDateUtc and then
     * parseDateToSeconds. It then matches expenses on Money, MyDate and Category equal to the
     * match's subcategory. A null match throws from !!. The sum is bound through Double.toString,
     * so 150.0 becomes "150.0".
     */
    private fun findExpenseIds(match: QRMatchModel?, sum: Double, dateTime: Long): List<Int> {
        val expenseIds = ArrayList<Int>()
        val expenseDate = AppUtils.parseDateToSeconds(context, DateFormats.formatDateUtc(context, dateTime)).toString()
        val cursor = context.contentResolver.query(
            HomeBuhContract.ExpensesContract.contentUri, arrayOf("_id"),
            "Expenses.Money = ? AND Expenses.MyDate = ? AND Expenses.Category = ?",
            arrayOf(sum.toString(), expenseDate, match!!.subCategoryId.toString()), null
        )
        if ((cursor != null) && (cursor.count > 0)) {
            cursor.moveToNext()
            do {
                expenseIds.add(cursor.getInt(cursor.getColumnIndex("_id")))
            } while (cursor.moveToNext())
            cursor.close()
        }
        return expenseIds
    }

    private fun findExpenseIdsForReceipt(match: QRMatchModel?, receipt: ReceiptBase, dateTime: Long): List<Int> {
        // Passes the receipt's sum through as the amount.
        return findExpenseIds(match, receipt.sum, dateTime)
    }

    suspend fun saveExpenses(
        category: CategoryModel?,
        item: Receipt?,
        account: Account,
        qrCodeValue: String?
    ): Boolean {
        // Only a failure while starting the job is turned into a failed job; errors inside the job pass through.
        val deferred = try {
            // The work runs in GlobalScope.async and is awaited below, so the caller suspends
            // until it finishes. The result is true only when a QR match exists for item.user and
            // no expense already has the same sum, day and subcategory. In every other case it is
            // false.
            GlobalScope.async {
                val match = findQrMatchByDescription(item!!.user)
                if (match != null) {
                    val ids = findExpenseIdsForReceipt(match, item, item.dateTime)
                    if (ids.isEmpty()) {
                        val values = ContentValues()
                        val idAccount = account.id
                        values.put("Account", idAccount)
                        // The duplicate check compares against the match's subcategory, while the
                        // new row takes category.id. A null category with a found match throws
                        // here.
                        values.put("Category", category!!.id)
                        values.put("Quantity", 1f)
                        try {
                            // If parseDateToSeconds throws, Money is already set but MyDate is
                            // missing, and the insert still goes ahead.
                            values.put("Money", item.sum)
                            values.put(
                                "MyDate",
                                AppUtils.parseDateToSeconds(context, DateFormats.formatDateUtc(context, item.dateTime))
                            )
                        } catch (e: ParseException) {
                            e.printStackTrace()
                        }
                        values.putNull("Rate")
                        values.put("LastChange", System.currentTimeMillis() / 1000)
                        values.put("Deleted", 0)
                        // Looks up the Currency row whose CurrencyList is "1". getCurrencyId
                        // returns 0 when there is none.
                        values.put("NumCurrency", getCurrencyId("1"))

                        val insertUri = context.contentResolver.insert(HomeBuhContract.ExpensesContract.contentUri, values)
                        // A null ItemNum marks a link for the whole receipt rather than for one
                        // line.
                        insertQrExpenseLink(qrCodeValue, insertUri, null)
                        // Stores the account only after a successful path, so
                        // getLastUsedQrAccountId reflects the last saved expense.
                        saveLastUsedQrAccountId(idAccount)
                        return@async true
                    }
                }
                return@async false
            }
        } catch (e: Exception) {
            // The exception's toString becomes the message of the IllegalStateException that await
            // then throws.
            GlobalScope.async { throw IllegalStateException(e.toString()) }
        }
        return deferred.await()
    }

    /**
     * The subcategory wins when it is positive, otherwise the category is used. matchTypeVariant 0
     * updates Expenses and 1 updates Incomes. Any other value, including 2, changes nothing. The
     * row is chosen by the journal item's idTransaction.
     */
    private fun updateTransactionCategory(matchModel: MatchModel, journalItem: JournalSMS) {
        val updateValues = ContentValues()
        if (matchModel.subCategoryId > 0) {
            updateValues.put("Category", matchModel.subCategoryId)
        } else {
            updateValues.put("Category", matchModel.categoryId)
        }
        when (matchModel.matchTypeVariant) {
            0 ->
                context.contentResolver.update(
                    HomeBuhContract.ExpensesContract.contentUri, updateValues, "_id = ?",
                    arrayOf(journalItem.idTransaction.toString())
                )
            1 ->
                context.contentResolver.update(
                    HomeBuhContract.IncomesContract.contentUri, updateValues, "_id = ?",
                    arrayOf(journalItem.idTransaction.toString())
                )
        }
    }

    /**
     * Reads a column by name from the current row of the given cursor.
     */
    private fun getColumnString(cursor: Cursor, columnName: String): String? {
        return cursor.getString(cursor.getColumnIndex(columnName))
    }

    /**
     * Needs both the code text and the expense URI. The QR row is found by its text, so saveQrCode
     * must have stored the code first, or no link is written. The link stores QRCodeId, ExpensesId
     * taken from the URI's last path segment, and ItemNum.
     */
    private fun insertQrExpenseLink(qrCodeValue: String?, insertUri: Uri?, lineNumber: Int?) {
        if ((insertUri != null) && (qrCodeValue != null)) {
            val qrCursor = context.contentResolver.query(
                HomeBuhContract.QRCodeContract.contentUri,
                arrayOf("_id"),
                "QRCode = ?",
                arrayOf(qrCodeValue), null
            )
            if ((qrCursor != null) && (qrCursor.count > 0)) {
                qrCursor.moveToNext()
                val qrCodeTransactionValues = ContentValues()
                qrCodeTransactionValues.put("QRCodeId", getColumnString(qrCursor, "_id"))
                qrCodeTransactionValues.put("ExpensesId", insertUri.lastPathSegment)
                qrCodeTransactionValues.put("ItemNum", lineNumber)
                qrCursor.close()
                context.contentResolver.insert(HomeBuhContract.QRCodeTransactionContract.contentUri, qrCodeTransactionValues)
            }
        }
    }

    @SuppressLint("NewApi")
    suspend fun saveReceiptItems(
        receiptItems: List<ReceiptItemUI>, account: Account, dateTime: Long,
        qrCodeValue: String?, addNote: Boolean
    ): Boolean {
        val deferred = try {
            GlobalScope.async attempt@{
                val idAccount = account.id
                receiptItems.forEachIndexed lineIndexed@{ index, item ->
                    if (!(item.sum > 0.0)) return@lineIndexed
                    val values = ContentValues()
                    values.put("Account", idAccount)
                    // When addNote is true, the item's name is stored as the expense note.
                    if (addNote) {
                        values.put("Note", item.name)
                    }
                    // A subCategoryId of -1 means the line has no subcategory, so the parent
                    // category id is stored instead.
                    if (item.subCategoryId == -1) {
                        values.put("Category", item.categoryId)
                    } else {
                        values.put("Category", item.subCategoryId)
                    }
                    values.put("Quantity", item.quantity)
                    try {
                        values.put("Money", item.sum)
                        values.put(
                            "MyDate",
                            AppUtils.parseDateToSeconds(context, DateFormats.formatDateUtc(context, dateTime))
                        )
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                    values.putNull("Rate")
                    values.put("LastChange", System.currentTimeMillis() / 1000)
                    values.put("Deleted", 0)
                    values.put("NumCurrency", getCurrencyId("1"))
                    val insertUri = context.contentResolver.insert(HomeBuhContract.ExpensesContract.contentUri, values)
                    insertQrExpenseLink(qrCodeValue, insertUri, index + 1)
                }
                // Stored even when no item was written.
                saveLastUsedQrAccountId(idAccount)
                return@attempt true
            }
        } catch (e: Exception) {
            GlobalScope.async { throw IllegalStateException(e.toString()) }
        }
        return deferred.await()
    }

    /**
     * Scans this user's cards, queried again on every call. When a card's detail equals the name,
     * its label is parsed as an int. It returns 0 when no card matches. Integer.valueOf throws
     * NumberFormatException on a non-numeric label.
     */
    private fun findAccountIdByName(accountName: String): Int {
        for (cardNumber in accountCards) {
            if (cardNumber.detail == accountName) {
                return Integer.valueOf(cardNumber.label)
            }
        }
        return 0
    }

    /**
     * An account name starting with "ACCOUNT_" holds the account id after that prefix:
     * "ACCOUNT_12" gives "12". Other names are resolved through the card list, and give "0" when
     * unknown. replace removes every occurrence of the prefix, not just the leading one.
     */
    private fun insertTransferFromSms(journalItem: JournalSMS): Uri? {
        val accountIn: String =
            if (journalItem.accountNameIn.startsWith("ACCOUNT_")) {
                journalItem.accountNameIn.replace("ACCOUNT_", "")
            } else {
                findAccountIdByName(journalItem.accountNameIn).toString()
            }
        val accountOut: String =
            if (journalItem.accountNameOut.startsWith("ACCOUNT_")) {
                journalItem.accountNameOut.replace("ACCOUNT_", "")
            } else {
                findAccountIdByName(journalItem.accountNameOut).toString()
            }
        // The currency is stored as the Currency row id for the SMS's currency list id. The amount
        // goes into MyMoney, not Money.
        val values = ContentValues()
        values.put("AccountIn", accountIn)
        values.put("AccountOut", accountOut)
        values.put("NumCurrency", getCurrencyId(journalItem.currency.toString()))
        try {
            val smsDateString = DateFormats.formatDate(context, journalItem.dateLong)
            val smsDate = AppUtils.parseDateToSeconds(context, smsDateString)
            values.put("MyDate", smsDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        values.put("MyDate", journalItem.dateLong / 1000)
        values.put("MyMoney", journalItem.sumValue)
        return context.contentResolver.insert(HomeBuhContract.AccountTransferContract.contentUri, values)
    }

    /**
     * Resolves the account the same way as insertTransferFromSms. The category is the subcategory
     * when positive, otherwise the category. The amount goes through AppUtils.parseMoney, and the
     * date is normalised to the same day key that findTransactionIds matches on. The returned
     * URI's last segment is the new row id.
     */
    private fun insertExpenseFromSms(matchModel: MatchModel, journalItem: JournalSMS, rate: Double): Uri? {
        val values = ContentValues()
        val accountId: String =
            if (journalItem.accountName.startsWith("ACCOUNT_")) {
                journalItem.accountName.replace("ACCOUNT_", "")
            } else {
                findAccountIdByName(journalItem.accountName).toString()
            }
        values.put("Account", accountId)
        if (matchModel.subCategoryId > 0) {
            values.put("Category", matchModel.subCategoryId)
        } else {
            values.put("Category", matchModel.categoryId)
        }
        values.put("Quantity", 1f)
        // A ParseException leaves Money or MyDate unset, depending on where it occurs, and the
        // insert still happens.
        try {
            values.put("Money", AppUtils.parseMoney(journalItem.sumValue.toString()))
            val dateString = DateFormats.formatDate(context, journalItem.dateLong)
            val smsDate = AppUtils.parseDateToSeconds(context, dateString)
            values.put("MyDate", smsDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // getRateForSms returns 0.0 for the default currency or a missing rate, and that becomes a
        // null Rate.
        if (rate > 0.0) {
            values.put("Rate", rate)
        } else {
            values.putNull("Rate")
        }
        val currentTime = System.currentTimeMillis() / 1000
        values.put("LastChange", currentTime)
        values.put("Deleted", 0)
        values.put("NumCurrency", getCurrencyId(journalItem.currency.toString()))
        return context.contentResolver.insert(HomeBuhContract.ExpensesContract.contentUri, values)
    }

    /**
     * Builds the same values as insertExpenseFromSms but targets the Incomes table.
     */
    private fun insertIncomeFromSms(matchModel: MatchModel, journalItem: JournalSMS, rate: Double): Uri? {
        val values = ContentValues()
        val accountId: String =
            if (journalItem.accountName.startsWith("ACCOUNT_")) {
                journalItem.accountName.replace("ACCOUNT_", "")
            } else {
                findAccountIdByName(journalItem.accountName).toString()
            }
        values.put("Account", accountId)
        if (matchModel.subCategoryId > 0) {
            values.put("Category", matchModel.subCategoryId)
        } else {
            values.put("Category", matchModel.categoryId)
        }
        values.put("Quantity", 1f)
        try {
            values.put("Money", AppUtils.parseMoney(journalItem.sumValue.toString()))
            val dateString = DateFormats.formatDate(context, journalItem.dateLong)
            val smsDate = AppUtils.parseDateToSeconds(context, dateString)
            values.put("MyDate", smsDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        if (rate > 0.0) {
            values.put("Rate", rate)
        } else {
            values.putNull("Rate")
        }
        val currentTime = System.currentTimeMillis() / 1000
        values.put("LastChange", currentTime)
        values.put("Deleted", 0)
        values.put("NumCurrency", getCurrencyId(journalItem.currency.toString()))
        return context.contentResolver.insert(HomeBuhContract.IncomesContract.contentUri, values)
    }

    fun updateSmsTransaction(journalSMS: JournalSMS, transactionId: Int) {
        // Fire and forget on Dispatchers.IO. The method returns before the update runs, and the
        // caller gets no completion signal.
        CoroutineScope(Dispatchers.IO).launch {
            val values = ContentValues()
            values.put("SmsAddedToDb", 1)
            values.put("SmsIdTransaction", transactionId)
            context.contentResolver.update(
                HomeBuhContract.SMSJournalContract.contentUri, values, "_id= ?",
                arrayOf(journalSMS._id.toString())
            )
        }
    }

    fun updateTransfer(journalItem: JournalSMS, cardIn: String, cardOut: String) {
        // Runs asynchronously like updateSmsTransaction. It stores the chosen card or account
        // names for both sides of the transfer in this journal row.
        CoroutineScope(Dispatchers.IO).launch {
            val values = ContentValues()
            values.put("SmsAccountNameIn", cardIn)
            values.put("SmsAccountNameOut", cardOut)
            context.contentResolver.update(
                HomeBuhContract.SMSJournalContract.contentUri, values, "_id= ?",
                arrayOf(journalItem._id.toString())
            )
        }
    }

    fun updateTypeJournalItem(journalItem: JournalSMS, typeVariant: Int, Card: String) {
        // Runs asynchronously. It changes the row's type variant and account name, which later
        // decide the target table in saveSmsTransaction.
        CoroutineScope(Dispatchers.IO).launch {
            val values = ContentValues()
            values.put("SmsTypeVariant", typeVariant)
            values.put("SmsAccountName", Card)
            context.contentResolver.update(
                HomeBuhContract.SMSJournalContract.contentUri, values, "_id= ?",
                arrayOf(journalItem._id.toString())
            )
        }
    }

    // Ids of existing expenses/incomes/transfers with the same sum and date as the SMS.
    private fun findTransactionIds(matchModel: MatchModel?, journalItem: JournalSMS): List<Int> {
        val transactionIds = ArrayList<Int>()
        // Normalised exactly as in the SMS insert methods, so MyDate equality matches rows those
        // methods wrote.
        val smsDate = AppUtils.parseDateToSeconds(context, DateFormats.formatDate(context, journalItem.dateLong)).toString()
        when (journalItem.typeVariant) {
            // Variant 1 searches Incomes and variant 0 searches Expenses. Any variant other than
            // 0, 1 or 2 yields an empty list.
            0, 1 -> {
                val uri = if (journalItem.typeVariant == 1) {
                    HomeBuhContract.IncomesContract.contentUri
                } else {
                    HomeBuhContract.ExpensesContract.contentUri
                }
                val where = if (journalItem.typeVariant == 1) {
                    "Incomes.Money = ? AND Incomes.MyDate = ? AND Incomes.Category = ?"
                } else {
                    "Expenses.Money = ? AND Expenses.MyDate = ? AND Expenses.Category = ?"
                }
                // matchModel must be non-null for variants 0 and 1, or !! throws. A positive
                // subcategory is preferred, as in the inserts.
                val args = if (matchModel!!.subCategoryId > 0) {
                    arrayOf(journalItem.sumValue.toString(), smsDate, matchModel.subCategoryId.toString())
                } else {
                    arrayOf(journalItem.sumValue.toString(), smsDate, matchModel.categoryId.toString())
                }
                context.contentResolver.query(uri, arrayOf("_id"), where, args, null)?.use { cursor ->
                    if (cursor.count > 0) {
                        cursor.moveToNext()
                        do {
                            transactionIds.add(cursor.getInt(cursor.getColumnIndex("_id")))
                        } while (cursor.moveToNext())
                        cursor.close()
                    }
                }
            }
            // Transfers are matched on amount and day only. Accounts and category are not
            // compared.
            2 -> {
                context.contentResolver.query(
                    HomeBuhContract.AccountTransferContract.contentUri, arrayOf("_id"),
                    "AccountTransfer.MyMoney = ? AND AccountTransfer.MyDate = ?",
                    arrayOf(journalItem.sumValue.toString(), smsDate), null
                )?.use { cursor ->
                    if (cursor.count > 0) {
                        cursor.moveToNext()
                        do {
                            transactionIds.add(cursor.getInt(cursor.getColumnIndex("_id")))
                        } while (cursor.moveToNext())
                        cursor.close()
                    }
                }
            }
        }
        return transactionIds
    }

    // First id that no SMS journal entry is linked to yet, or -1.
    private fun findUnlinkedTransactionId(transactionIds: List<Int>): Int {
        // Runs one query per candidate. A null cursor counts as linked, so that candidate is
        // skipped. Example: for ids [5, 9] where 5 is already linked, the result is 9.
        for (transactionId in transactionIds) {
            val cursor = context.contentResolver.query(
                HomeBuhContract.SMSJournalContract.contentUri, arrayOf("SmsIdTransaction"),
                "SmsIdTransaction = ?", arrayOf(transactionId.toString()), null
            )
            if ((cursor != null) && (cursor.count == 0)) {
                cursor.close()
                return transactionId
            }
            cursor?.close()
        }
        return -1
    }

    /**
     * For variants 0 and 1, a stored match is required, and nothing is saved without one. Variant
     * 2 needs no match. Candidates with the same sum, day and category are searched, and the first
     * unlinked one is reused, otherwise a new row is inserted. Example: two identical SMS on one
     * day give the first a new or existing row. The second then finds that row linked and inserts
     * another.
     */
    fun saveSmsTransaction(journalItem: JournalSMS) {
        var transactionId: Int? = null
        when (journalItem.typeVariant) {
            0 -> {
                val matchModel = findMatchModel(journalItem.typeVariant, journalItem.description)
                if (matchModel != null) {
                    val transactionIds = findTransactionIds(matchModel, journalItem)
                    if (transactionIds.isEmpty()) {
                        val insertUri = insertExpenseFromSms(matchModel, journalItem, getRateForSms(journalItem))
                        // The URI's last path segment is parsed as the new id. A non-numeric
                        // segment throws NumberFormatException.
                        if (insertUri != null) insertUri.lastPathSegment?.let { transactionId = Integer.parseInt(it) }
                    } else {
                        val unlinkedId = findUnlinkedTransactionId(transactionIds)
                        if (unlinkedId != -1) {
                            transactionId = unlinkedId
                        } else {
                            val insertUri = insertExpenseFromSms(matchModel, journalItem, getRateForSms(journalItem))
                            if (insertUri != null) insertUri.lastPathSegment?.let { transactionId = Integer.parseInt(it) }
                        }
                    }
                }
            }
            1 -> {
                val matchModel = findMatchModel(journalItem.typeVariant, journalItem.description)
                if (matchModel != null) {
                    val transactionIds = findTransactionIds(matchModel, journalItem)
                    if (transactionIds.isEmpty()) {
                        val insertUri = insertIncomeFromSms(matchModel, journalItem, getRateForSms(journalItem))
                        if (insertUri != null) insertUri.lastPathSegment?.let { transactionId = Integer.parseInt(it) }
                    } else {
                        val unlinkedId = findUnlinkedTransactionId(transactionIds)
                        if (unlinkedId != -1) {
                            transactionId = unlinkedId
                        } else {
                            val insertUri = insertIncomeFromSms(matchModel, journalItem, getRateForSms(journalItem))
                            if (insertUri != null) insertUri.lastPathSegment?.let { transactionId = Integer.parseInt(it) }
                        }
                    }
                }
            }
            2 -> {
                val transactionIds = findTransactionIds(null, journalItem)
                if (transactionIds.isEmpty()) {
                    val insertUri = insertTransferFromSms(journalItem)
                    if (insertUri != null) insertUri.lastPathSegment?.let { transactionId = Integer.parseInt(it) }
                } else {
                    val unlinkedId = findUnlinkedTransactionId(transactionIds)
                    if (unlinkedId == -1) {
                        val insertUri = insertTransferFromSms(journalItem)
                        if (insertUri != null) insertUri.lastPathSegment?.let { transactionId = Integer.parseInt(it) }
                    } else {
                        transactionId = unlinkedId
                    }
                }
            }
        }
        // transactionId stays null when nothing was found or inserted, so the journal is only
        // touched once a link exists. The update is keyed by SmsText and this user's id, so every
        // journal row of this user with identical text gets the same transaction id.
        if (transactionId != null) {
            val values = ContentValues()
            values.put("SmsIdTransaction", transactionId)
            values.put("SmsAddedToDb", 1)
            context.contentResolver.update(
                HomeBuhContract.SMSJournalContract.contentUri, values,
                "SmsText = ? AND AccountId = ?", arrayOf(journalItem.smsText, (context as HBApp).userId)
            )
        }
    }

    /**
     * Maps a CurrencyList id string to the _id of the Currency row that references it, using the
     * raw URI with no Deleted filter. It returns 0 when nothing matches. Example: "3" gives the
     * _id of the row whose CurrencyList is 3.
     */
    fun getCurrencyId(currencyList: String): Int {
        var currencyId = 0
        val cursor = context.contentResolver.query(
            HomeBuhContract.CurrencyRawContract.contentUri,
            arrayOf("CurrencyList", "_id"),
            "CurrencyList = ? ", arrayOf(currencyList), null
        )
        if ((cursor != null) && (cursor.count > 0)) {
            cursor.moveToNext()
            currencyId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
        }
        cursor?.close()
        return currencyId
    }

    /**
     * Compares HBApp.defaultCurrency with the Currency row id as a string. An unknown currency
     * compares as "0".
     */
    fun isDefaultCurrency(journalItem: JournalSMS): Boolean {
        return (context as HBApp).defaultCurrency == getCurrencyId(journalItem.currency.toString()).toString()
    }

    /**
     * Returns 0.0 for the default currency. Otherwise it returns today's stored rate for that
     * currency, not the rate for the SMS date, and that is also 0.0 when absent.
     */
    private fun getRateForSms(journalItem: JournalSMS): Double {
        return if (!isDefaultCurrency(journalItem)) {
            getExchangeRate(getCurrencyId(journalItem.currency.toString()))
        } else 0.0
    }

    /**
     * Scans this user's journal rows from the same bank. For each row it checks SmsAccountName,
     * then SmsAccountNameOut, then SmsAccountNameIn, and returns the first value starting with
     * "ACCOUNT_". It returns null when no row has one.
     */
    fun findAccountName(journalSMS: JournalSMS): String? {
        val cursor = context.contentResolver.query(
            HomeBuhContract.SMSJournalContract.contentUri,
            arrayOf("SmsAccountName", "SmsAccountNameIn", "SmsAccountNameOut"),
            "AccountId = ?  AND SmsBank = ?",
            arrayOf((context as HBApp).userId, journalSMS.bankName), null
        )
        if ((cursor != null) && (cursor.count > 0)) {
            cursor.moveToFirst()
            do {
                val accountNameIn = cursor.getString(cursor.getColumnIndex("SmsAccountNameIn"))
                val accountNameOut = cursor.getString(cursor.getColumnIndex("SmsAccountNameOut"))
                val accountName = cursor.getString(cursor.getColumnIndex("SmsAccountName"))
                if (accountName.startsWith("ACCOUNT_")) { cursor.close(); return accountName }
                if (accountNameOut.startsWith("ACCOUNT_")) { cursor.close(); return accountNameOut }
                if (accountNameIn.startsWith("ACCOUNT_")) { cursor.close(); return accountNameIn }
            } while (cursor.moveToNext())
        }
        cursor?.close()
        return null
    }
}
