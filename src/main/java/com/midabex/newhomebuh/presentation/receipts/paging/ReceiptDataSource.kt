/*
 * Pages receipts out of the repository for the paging library and reports each step through
 * stateLiveData. loadInitial fetches the first block and loadAfter fetches later ones, both keyed
 * by the companion page counter. Page size, compared with a full page of 15, decides whether more
 * pages are offered. When loadAfter holds a result back or fails, it keeps its params and callback
 * so that retry can run the same load again.
 */
package com.midabex.newhomebuh.presentation.receipts.paging

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import com.midabex.newhomebuh.data.repository.DatabaseRepository
import com.midabex.newhomebuh.domain.models.qr.QRCodeModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ReceiptDataSource(
        private val repository: DatabaseRepository
) : PageKeyedDataSource<Int, QRCodeModel>() {
    val stateLiveData = MutableLiveData<LoadState>()
    /**
     * These hold the last loadAfter that delivered nothing, and retry uses them once.
     */
    private var pendingParams: LoadParams<Int>? = null
    private var pendingCallback: LoadCallback<Int, QRCodeModel>? = null

    private fun setPending(params: LoadParams<Int>, callback: LoadCallback<Int, QRCodeModel>) {
        this.pendingParams = params
        this.pendingCallback = callback
    }

    private fun updateState(state: LoadState) {
        // LiveData.postValue may be called from any thread and reaches observers on the main
        // thread.
        CoroutineScope(Dispatchers.Main).launch {
            this@ReceiptDataSource.stateLiveData.postValue(state)
        }
    }

    /**
     * Only appending is supported, so loadBefore never delivers anything.
     */
    override fun loadBefore(params: PageKeyedDataSource.LoadParams<Int>, callback: PageKeyedDataSource.LoadCallback<Int, QRCodeModel>) {}

    // a full page holds 15 receipts
    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, QRCodeModel>) {
        updateState(LoadState.LOADING)
        try {
            // The key comes from the companion page counter, not from params.key.
            val receipts = repository.getQrCodesPage(page)

            // For example, 7 receipts on a first try are held back as pending with MORE; after
            // retry sets retrying, the same 7 reach the last branch, get delivered, the page
            // advances and the state becomes LOADED.
            if (receipts.isEmpty()) {
                setPending(params, callback)
                updateState(LoadState.LOADED)
            } else if (receipts.size % 15 > 0 && !retrying) {
                setPending(params, callback)
                updateState(LoadState.MORE)
            } else if (receipts.size % 15 == 0 && retrying) {
                // Pre-increment advances the shared counter before it becomes the next key.
                callback.onResult(receipts, ++page)
                updateState(LoadState.MORE)
            } else {
                callback.onResult(receipts, ++page)
                updateState(LoadState.LOADED)
            }
        } catch (e: Exception) {
            // Any exception keeps the load for retry and reports FAILED.
            setPending(params, callback)
            updateState(LoadState.FAILED)
        }
    }

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, QRCodeModel>) {
        updateState(LoadState.LOADING)
        try {
            val receipts = repository.getQrCodesLimit(page)

            if (receipts.isEmpty()) {
                updateState(LoadState.EMPTY)
                // Even an empty first load calls onResult with no keys, so the list settles as
                // empty.
                callback.onResult(receipts, null, null)
            } else if (receipts.size % 15 == 0) {
                callback.onResult(receipts, null, page)
                updateState(LoadState.MORE)
                retrying = false
            } else {
                callback.onResult(receipts, null, null)
                updateState(LoadState.LOADED)
            }
        } catch (e: Exception) {
            // On failure the callback is not called.
            updateState(LoadState.FAILED)
        }
    }

    /**
     * Does nothing when no load is pending. It clears the pending pair before reloading, so a new
     * failure can store a fresh one.
     */
    fun retry() {
        pendingParams?.let {
            retrying = true
            val callback = pendingCallback!!
            pendingParams = null
            pendingCallback = null
            loadAfter(it, callback)
        }
    }

    companion object {
        /**
         * Companion-level, so the page counter and the retrying flag are shared by every data
         * source instance and outlive invalidation.
         */
        private var page = 1

        fun setPage(value: Int) {
            page = value
        }

        private var retrying = false
    }
}
