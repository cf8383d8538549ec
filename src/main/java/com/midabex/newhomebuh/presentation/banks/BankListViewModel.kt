/*
 * Gives the bank list screen sorted bank names as ListState, and reloads them whenever
 * SmsTemplatesImpl notifies its observers.
 */
package com.midabex.newhomebuh.presentation.banks

import app.receipt.mapping.SmsJournalParser
import app.receipt.sms.SmsTemplatesImpl
import app.ui.base.BaseViewModel
import app.ui.base.state.ListState
import java.util.Observer

class BankListViewModel(private val smsTemplatesImpl: SmsTemplatesImpl) : BaseViewModel<ListState>() {

    /**
     * Set by refresh and cleared only when the templates observer fires, so repeated taps start
     * one fetch at a time.
     */
    private var loading = false

    // Templates were refreshed: stop the loading indicator and reload the bank list
    private val templatesObserver = Observer { _, _ ->
        state.value = ListState.Error
        loadBanks()
        loading = false
    }

    init {
        smsTemplatesImpl.addObserver(templatesObserver)
        loadBanks()
    }

    override fun onCleared() {
        // Removing the observer stops template updates from reaching this view model after it is
        // cleared.
        smsTemplatesImpl.deleteObserver(templatesObserver)
        super.onCleared()
    }

    private fun loadBanks() {
        SmsJournalParser.getBankNames().apply {
            // Names are sorted in place; an empty result becomes Empty rather than an empty Loaded
            // list.
            sort()
        }.also {
            state.value = if (it.isEmpty()) ListState.Empty else ListState.Loaded(it)
        }
    }

    fun refresh() {
        if (!loading) {
            loading = true
            state.value = ListState.Loading
            smsTemplatesImpl.fetchTemplatesNow()
        }
    }

}
