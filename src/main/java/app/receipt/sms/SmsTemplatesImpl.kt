/*
 * Keeps the bank SMS templates, SMS exceptions and template version on the HBApp application
 * object, filled from private files, bundled raw resources or a remote provider, and tells
 * observers after each load. fetchTemplates checks expiry and the remote version and then either
 * pulls new data or reloads the local copies, while fetchTemplatesNow always pulls. Pulled data is
 * written to templates.txt and exceptions.txt, and stored unshown SMS are then re-parsed into
 * journal entries in the background. Every method casts context to HBApp, so the context passed in
 * must be that class.
 */
package app.receipt.sms

import android.content.Context
import app.common.SmsConfig
import app.common.SmsTextParser
import app.receipt.mapping.SmsJournalParser
import com.midabex.homebuh.HBApp
import com.midabex.homebuh.R
import com.midabex.newhomebuh.data.repository.DataSourceImpl
import com.midabex.newhomebuh.data.repository.DatabaseRepository
import com.midabex.newhomebuh.data.repository.SmsRepository
import com.midabex.newhomebuh.domain.models.sms.BankSMS
import com.midabex.newhomebuh.domain.models.sms.ExceptionsSMS
import com.midabex.newhomebuh.domain.models.sms.JournalSMS
import com.midabex.newhomebuh.domain.models.sms.VersionSMS
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.joda.time.DateTime
import java.io.File
import java.util.Observable

/**
 * Observers added through Observable are notified after each load or fetch, and a reload that
 * falls back to defaults can notify them twice.
 */
class SmsTemplatesImpl(
    private val templatesProvider: DataSourceImpl,
    private val context: Context,
    private val smsRepository: SmsRepository,
    private val databaseRepository: DatabaseRepository,
) : Observable() {

    companion object

    /**
     * Deletes the stored SMS with this text when SmsTextParser reports it as excluded; no SMS is
     * stored by this method.
     */
    private fun saveSmsIfMissing(smsText: String) {
        if (!SmsTextParser.isNotExcludedText(context, smsText)) {
            smsRepository.deleteSmsByText(smsText)
        }
    }

    /**
     * A missing, unreadable or malformed exceptions.txt becomes an empty list, and an empty list
     * falls back to the bundled sms_exceptions resource.
     */
    private fun loadExceptionsFromFile() {
        var exceptionsList: ExceptionsSMS
        try {
            val inputStream = File(context.filesDir, "exceptions.txt")
            exceptionsList = Json.decodeFromString(inputStream.readText())
        } catch (e: java.lang.Exception) {
            exceptionsList = ExceptionsSMS(arrayListOf())
        }
        if (exceptionsList.exceptions.isEmpty()) {
            // If the resource reads as null, smsExceptions keeps whatever value it had before.
            context.resources.openRawResource(R.raw.sms_exceptions).let { inputStream ->
                SmsTextParser.readStreamAsString(inputStream)?.also { jsonString ->
                    (context as HBApp).smsExceptions =
                        Json.decodeFromString<ExceptionsSMS>(jsonString)
                }
            }
        } else {
            (context as HBApp).smsExceptions = exceptionsList
        }
    }

    /**
     * A templates fallback (loadDefaultSms) replaces templates, exceptions and version together; the
     * exceptions step then loads its own file over them.
     */
    private fun reloadAll() {
        loadTemplatesFromFile()
        loadExceptionsFromFile()
        // Observable only delivers notifyObservers after setChanged, so without this line
        // observers would not be called.
        setChanged()
        notifyObservers()
    }

    /**
     * Each of the three values is assigned only when its resource reads to a non-null string, so a
     * failed read leaves that value as it was.
     */
    private fun loadDefaultSms() {
        context.resources.openRawResource(R.raw.sms_template).let { inputStream ->
            SmsTextParser.readStreamAsString(inputStream)?.also { jsonString ->
                (context as HBApp).smsList =
                    Json.decodeFromString<List<BankSMS>>(jsonString)
            }
        }
        context.resources.openRawResource(R.raw.sms_exceptions).let { inputStream ->
            SmsTextParser.readStreamAsString(inputStream)?.also { jsonString ->
                (context as HBApp).smsExceptions =
                    Json.decodeFromString<ExceptionsSMS>(jsonString)
            }
        }
        context.resources.openRawResource(R.raw.sms_version).let { inputStream ->
            SmsTextParser.readStreamAsString(inputStream)?.also { jsonString ->
                (context as HBApp).templatesVersion =
                    Json.decodeFromString<VersionSMS>(jsonString).version
            }
        }
        setChanged()
        notifyObservers()
    }

    /**
     * A file that parses to an empty list is treated like a missing file and also falls back to
     * the bundled defaults.
     */
    private fun loadTemplatesFromFile() {
        val templates = arrayListOf<BankSMS>()
        try {
            val file = File(context.filesDir, "templates.txt")
            templates.addAll(Json.decodeFromString<List<BankSMS>>(file.readText()))
        } catch (e: java.lang.Exception) {
            loadDefaultSms()
        }
        if (templates.isEmpty()) {
            loadDefaultSms()
        } else {
            (context as HBApp).smsList = templates
        }
    }

    /**
     * Overwrites both private files with JSON of the current in-memory lists, in the format that
     * loadTemplatesFromFile and loadExceptionsFromFile read back.
     */
    private fun saveToFiles() {
        val smsListString = Json.encodeToString<List<BankSMS>>(
            (context as HBApp).smsList
        )
        val smsExceptionsListString =
            Json.encodeToString(
                ExceptionsSMS(
                    (context as HBApp).exceptions
                )
            )
        writeFile(smsListString, "templates.txt")
        writeFile(smsExceptionsListString, "exceptions.txt")
    }

    /**
     * Runs on the Default dispatcher and is not awaited by callers, so it can still be running
     * after observers are notified.
     */
    private fun updateOldSms() =
        CoroutineScope(Dispatchers.Default).launch {
            val journalList = ArrayList<JournalSMS>()
            val smsList = smsRepository.getUnshownSms()
            val currencies = databaseRepository.getCurrencyList()
            val userId = (context as HBApp).userId
            smsList.forEach { smsText ->
                if (!smsText.bankName.isBlank()) {
                    // SMS without a bank name are skipped, and a null parse result hands the text
                    // to saveSmsIfMissing instead of adding a journal entry.
                    SmsJournalParser.parseJournal(
                        smsText, currencies,
                        userId
                    )?.let {
                        journalList.add(it)
                    } ?: saveSmsIfMissing(smsText.smsText)
                }
            }
            // The repository is only called when at least one SMS parsed.
            if (journalList.size > 0) {
                smsRepository.updateSmsList(journalList)
            }
        }

    /**
     * The old file is deleted and rewritten in private mode; toByteArray uses UTF-8.
     */
    private fun writeFile(content: String, fileName: String) {
        context.deleteFile(fileName)
        context.openFileOutput(fileName, Context.MODE_PRIVATE).use {
            it.write(content.toByteArray())
        }
    }

    /**
     * The provider data is stored on HBApp before saveToFiles runs, so the files hold the new
     * data, and observers are notified on the main thread.
     */
    private suspend fun updateSmsJournalByTemplates(
        templateText: String,
        version: Int,
    ) {
        (context as HBApp).apply {
            smsList = templatesProvider.loadTemplates(templateText)
            smsExceptions = templatesProvider.loadExceptions(templateText)
            templatesVersion = version
            smsTemplateTime = DateTime.now().millis
        }
        saveToFiles()
        updateOldSms()
        withContext(Dispatchers.Main) {
            setChanged()
            notifyObservers()
        }
    }

    /**
     * Example: a current locale whose language is listed in SmsConfig.langs gives "ru"; any other
     * language gives "en".
     */
    fun getLanguageCode(): String {
        return if (SmsConfig.langs.contains(
                (context as HBApp).getCurrentLocale()
                    .language
            )
        ) "ru" else "en"
    }

    /**
     * When the templates are not expired, this only reloads the local copies on the caller's
     * thread without touching the network.
     */
    fun fetchTemplates() {
        val languageCode = getLanguageCode()
        val templateVersion = (context as HBApp).templatesVersion
        if ((context as HBApp).isSmsTemplateExpired()) {
            CoroutineScope(Dispatchers.Default).launch {
                try {
                    var version = templatesProvider.loadVersion(languageCode)
                    // Example: a stored version of 5 and a remote version of 6 trigger a full
                    // pull, while a remote version of 5 just reloads the local copies and restamps
                    // the fetch time.
                    if (version != templateVersion) {
                        updateSmsJournalByTemplates(languageCode, version)
                    } else {
                        withContext(Dispatchers.Main) {
                            reloadAll()
                            (context as HBApp).smsTemplateTime = DateTime.now().millis
                        }
                    }
                } catch (e: Exception) {
                    // Any failure in the version request or the pull falls back to the local
                    // copies and leaves smsTemplateTime unchanged.
                    withContext(Dispatchers.Main) {
                        reloadAll()
                    }
                }
            }
        } else {
            reloadAll()
        }
    }

    /**
     * Skips the expiry and version checks; on failure it only notifies observers and leaves the
     * in-memory data as it was.
     */
    fun fetchTemplatesNow() {
        val languageCode = getLanguageCode()
        CoroutineScope(Dispatchers.Default).launch {
            try {
                var version = templatesProvider.loadVersion(languageCode)
                updateSmsJournalByTemplates(languageCode, version)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    setChanged()
                    notifyObservers()
                }
            }
        }
    }
}
