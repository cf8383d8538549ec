/*
 * Defines a closed set of screen events. The events without data are singletons compared by
 * identity. The others carry a journal entry, a list position, edited text with a version name, a
 * load state or a callback, so a handler can match every case in an exhaustive when.
 */
package com.midabex.newhomebuh.presentation.smslog

import com.midabex.newhomebuh.domain.models.sms.JournalSMS
import com.midabex.newhomebuh.presentation.smslog.s.LoadState

sealed class SmsLogEvent {

    class StateChanged(val state: LoadState) : SmsLogEvent()

    object LoadMore : SmsLogEvent()

    object Retry : SmsLogEvent()
    object Refresh : SmsLogEvent()

    class JournalSelected(val journalSms: JournalSMS) : SmsLogEvent()

    class JournalPositionChanged(val journalItem: JournalSMS, val position: Int) : SmsLogEvent()

    class JournalClicked(val journalItem: JournalSMS) : SmsLogEvent()

    object ExportRequested : SmsLogEvent()

    object Search : SmsLogEvent()

    object Back : SmsLogEvent()

    object Dismiss : SmsLogEvent()

    object SyncRequested : SmsLogEvent()

    class JournalEdited(
        val journalItem: JournalSMS,
        val text: String,
        val position: Int,
        val versionName: String
    ) : SmsLogEvent()

    class JournalDeleted(val journalItem: JournalSMS) : SmsLogEvent()

    object ClearSelection : SmsLogEvent()

    object SelectAll : SmsLogEvent()

    /**
     * Carries a lambda for the receiver to invoke; creating the event runs nothing by itself.
     */
    class ActionCallback(val listener: () -> Unit) : SmsLogEvent()
}
