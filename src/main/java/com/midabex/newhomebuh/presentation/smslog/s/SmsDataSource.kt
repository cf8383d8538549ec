/*
 * Loads SMS journal entries page by page for the Android Paging library and reports progress as
 * LoadState values. loadInitial takes the first batch from getSmsRecent. Each loadAfter then calls
 * getSmsPage with a page counter kept in the companion object, so every instance shares it. A
 * failed or empty loadAfter keeps its params and callback so that retry() can run it again.
 */
package com.midabex.newhomebuh.presentation.smslog.s

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import com.midabex.newhomebuh.data.repository.SmsRepository
import com.midabex.newhomebuh.domain.models.sms.JournalSMS
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SmsDataSource(
    private val repository: SmsRepository
) : PageKeyedDataSource<Int, JournalSMS>() {

    /**
     * Set together by storePendingRequest and cleared together by retry(); null means there is
     * nothing to retry.
     */
    private var pendingParams: LoadParams<Int>? = null
    private var pendingCallback: LoadCallback<Int, JournalSMS>? = null

    val state = MutableLiveData<LoadState>()

    /**
     * Clears the last stored loadAfter request, then re-runs it. Does nothing if no request is
     * stored.
     */
    fun retry() {
        val params = pendingParams
        if (params != null) {
            val callback = pendingCallback!!
            pendingParams = null
            pendingCallback = null
            // loadAfter stores the request again if this attempt also fails or returns an empty
            // page.
            loadAfter(params, callback)
        }
    }

    /**
     * Reads the shared currentPage, not params, and gives Paging no previous key and currentPage
     * as the next key. On an exception it publishes only FAILED: the callback is not called and
     * nothing is kept for retry.
     */
    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, JournalSMS>
    ) {
        updateState(LoadState.LOADING)
        try {
            val items = repository.getSmsRecent(currentPage)
            if (items.isEmpty()) {
                updateState(LoadState.EMPTY)
                callback.onResult(items, null, currentPage)
            } else {
                callback.onResult(items, null, currentPage)
                updateState(LoadState.MORE)
            }
        } catch (e: Exception) {
            updateState(LoadState.FAILED)
        }
    }

    /**
     * The page number comes from currentPage, not params.key. With currentPage 1, a non-empty
     * getSmsPage(1) is delivered with next key 2, and currentPage becomes 2. An empty page leaves
     * the counter unchanged, skips the callback and publishes MORE.
     */
    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, JournalSMS>) {
        updateState(LoadState.LOADING)
        try {
            val items = repository.getSmsPage(currentPage)
            if (items.isEmpty()) {
                // запрос сохраняется для повтора через retry()
                storePendingRequest(params, callback)
                updateState(LoadState.MORE)
            } else {
                callback.onResult(items, ++currentPage)
                updateState(LoadState.LOADED)
            }
        } catch (e: Exception) {
            storePendingRequest(params, callback)
            updateState(LoadState.FAILED)
        }
    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, JournalSMS>) {
        // не используется
    }

    private fun storePendingRequest(params: LoadParams<Int>, callback: LoadCallback<Int, JournalSMS>) {
        pendingParams = params
        pendingCallback = callback
    }

    /**
     * Load methods may run off the main thread, where LiveData.value cannot be set, so the
     * assignment is dispatched through Dispatchers.Main.
     */
    private fun updateState(state: LoadState) {
        // состояние публикуется в главном потоке
        CoroutineScope(Dispatchers.Main).launch {
            this@SmsDataSource.state.value = state
        }
    }

    companion object {
        /**
         * Apart from a successful loadAfter, setCurrentPage is the only way to move this counter.
         */
        private var currentPage = 1
        fun setCurrentPage(value: Int) { currentPage = value }
    }
}
