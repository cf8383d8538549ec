/*
 * Queries the SMS inbox with the caller's selection and one date argument, newest first, and
 * returns messages from known sender numbers whose body passes the exclusion check and is not yet
 * stored in the database.
 */
package app.di.data

import android.content.Context
import app.common.SmsConfig
import app.common.SmsTextParser
import app.receipt.mapping.SmsJournalParser
import com.midabex.newhomebuh.data.repository.DatabaseRepository
import com.midabex.newhomebuh.domain.models.sms.SMSDevice

class SmsReader(private val context: Context, private val databaseRepository: DatabaseRepository) {

	/**
	 * Filled from the journal parser only while empty, so one filled list is reused across calls.
	 */
	private var senders = ArrayList<String>()

	fun readSms(date: String, selection: String): List<SMSDevice> {
		if (senders.isEmpty()) {
			senders = SmsJournalParser.getAllPhones()
		}

		val smsList = ArrayList<SMSDevice>()

		val cursor = context.contentResolver
			.query(SmsConfig.smsInboxUri, arrayOf("ADDRESS", "BODY", "DATE_SENT", "DATE"), selection, arrayOf(date), "DATE DESC")

		try {
		if (cursor!=null && cursor.count > 0){
			// Moves onto the first row, which count > 0 guarantees, so the do-while reads it
			// before advancing.
			cursor.moveToNext()
			do {
				val address = cursor.getString(cursor.getColumnIndex("ADDRESS"))
				val body = cursor.getString(cursor.getColumnIndex("BODY"))
				if (senders.contains(address)) {
					if (SmsTextParser.isNotExcludedText(context, body) && !databaseRepository.hasSmsText(body)){
						val smsDate = cursor.getLong(cursor.getColumnIndex("DATE"))
						val dateSent = cursor.getLong(cursor.getColumnIndex("DATE_SENT"))
						smsList.add(SMSDevice(body, address, smsDate, dateSent))

						// Without the "newer than" selection only the latest 15 messages are read
						if (selection != "DATE > ?" && smsList.size == 15) {
							break
						}
					}
				}
			}while (cursor.moveToNext())
			cursor.close()
		}
		} finally {
			// Closes the cursor even when reading a row throws.
			cursor?.close()
		}
		smsList.addAll(emptyList())
		return smsList
	}

	private fun emptyList() = mutableListOf<SMSDevice>().apply {
		addAll(mutableListOf())
	}

}
