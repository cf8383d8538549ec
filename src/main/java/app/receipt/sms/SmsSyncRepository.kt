/*
 * Imports device SMS into the database in one of two directions: messages after the newest stored
 * date, or messages before the oldest. Each public method runs readDeviceSms in a GlobalScope
 * coroutine and awaits the result. readDeviceSms reads raw messages through SmsReader with a date
 * filter, parses each one with SmsJournalParser, and inserts the list before returning it. The
 * methods differ in the date bound, the isOld flag, and whether the count comes from countMatching
 * or from the list size. context must be the HBApp.
 */
package app.receipt.sms

import android.content.Context
import app.di.data.SmsReader
import app.receipt.mapping.SmsJournalParser
import com.midabex.homebuh.HBApp
import com.midabex.newhomebuh.data.repository.DatabaseRepository
import com.midabex.newhomebuh.data.repository.SmsRepository
import com.midabex.newhomebuh.domain.models.sms.JournalSMS
import com.midabex.newhomebuh.domain.models.sms.SMSDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class SmsSyncRepository(
    private val context: Context,
    private val parseSmsDevice: SmsReader,
    private val databaseRepository: DatabaseRepository,
    private val smsRepository: SmsRepository,
) {
    /**
     * Reads messages newer than the latest stored date, saves the parsed list, then inserts it.
     * Returns what countMatching returns.
     */
    suspend fun importNewSms(): Int {
        // The catch covers only failures while starting the coroutine. An exception thrown inside
        // the async block reaches the caller when await rethrows it.
        val deferred = try {
            // Only this method pins the work to Dispatchers.IO. The other two use the GlobalScope
            // default dispatcher.
            GlobalScope.async(Dispatchers.IO) {
                smsRepository.countMatching(
                    readDeviceSms(
                        databaseRepository.getLastSmsDate(),
                        "DATE > ?",
                        isOld = false
                    )
                )
            }
        } catch (e: Exception) {
            // A start-up failure is turned into an IllegalStateException that carries the
            // original's toString and is thrown on await.
            GlobalScope.async { throw IllegalStateException(e.toString()) }
        }
        return deferred.await()
    }

    /**
     * Passes the caller's isOld through to insertSmsList. It returns the number of parsed records,
     * not a countMatching result.
     */
    suspend fun importOldSms(isOld: Boolean): Int {
        val deferred = try {
            GlobalScope.async {
                readDeviceSms(
                    databaseRepository.getFirstSmsDate(),
                    "DATE < ?",
                    isOld
                ).size
            }
        } catch (e: Exception) {
            GlobalScope.async { throw IllegalStateException(e.toString()) }
        }
        return deferred.await()
    }

    /**
     * Reads the same older messages as importOldSms, but it stores them with isOld false and
     * counts them through countMatching.
     */
    suspend fun importOldSmsWithNotification(): Int {
        val deferred = try {
            GlobalScope.async {
                smsRepository.countMatching(
                    readDeviceSms(
                        databaseRepository.getFirstSmsDate(),
                        "DATE < ?",
                        isOld = false
                    )
                )
            }
        } catch (e: Exception) {
            GlobalScope.async { throw IllegalStateException(e.toString()) }
        }
        return deferred.await()
    }

    private fun readDeviceSms(date: Long, filter: String, isOld: Boolean): List<JournalSMS> {
        // The date becomes the string that fills the single ? placeholder in the filter.
        val smsList = parseSmsDevice.readSms(date.toString(), filter)
        val validList = databaseRepository.getCurrencyList()
        // This cast throws ClassCastException if the injected context is not the HBApp.
        val userId = (context as HBApp).userId
        val records = smsList.map { rawSms: SMSDevice ->
            SmsJournalParser.parseSms(
                rawSms,
                userId,
                validList,
                databaseRepository
            )
        }
        // Insertion happens before the return, so every caller's count is taken over records that
        // are already stored.
        smsRepository.insertSmsList(records, isOld)
        return records
    }

    companion object
}
