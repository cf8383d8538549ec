/*
 * Holds the receipt list screen's state: a paged list of receipts built from the data source
 * factory, the load state of the current source and the list of selected receipts. Calls from the
 * activity update these values or publish a ReceiptState for it to render. Deletion removes the
 * selection from the database and then invalidates the source, so the list reloads.
 */
package com.midabex.newhomebuh.presentation.receipts

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import app.common.SmsTextParser
import app.ui.base.BaseViewModel
import app.ui.base.state.ReceiptState
import com.midabex.newhomebuh.data.repository.DatabaseRepository
import com.midabex.newhomebuh.domain.models.qr.QRCodeModel
import com.midabex.newhomebuh.presentation.receipts.paging.LoadState
import com.midabex.newhomebuh.presentation.receipts.paging.ReceiptDataSource
import com.midabex.newhomebuh.presentation.receipts.paging.ReceiptDataSourceFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ReceiptListViewModel(
        private val receiptDataFactory: ReceiptDataSourceFactory,
        private val databaseRepository: DatabaseRepository
) : BaseViewModel<ReceiptState>() {

    /**
     * Set to an empty list in init, so toggleSelection and deleteSelected can dereference it.
     */
    val selectedItems = MutableLiveData<ArrayList<QRCodeModel>>()
    val pagedList: LiveData<PagedList<QRCodeModel>>

    /**
     * Also counts as empty while no paged list has been delivered yet.
     */
    private val isListEmpty: Boolean
        get() = pagedList.value?.isEmpty() ?: true

    /**
     * Follows whichever data source the factory currently holds, so after invalidate creates a new
     * source, the state comes from that source. A new LiveData is built on each read.
     */
    val loadState: LiveData<LoadState>
        get() = receiptDataFactory.sourceLiveData.switchMap<ReceiptDataSource, LoadState>(
                ReceiptDataSource::stateLiveData
        )

    init {
        // With no placeholders, the first load asks for about 15 receipts and each later page asks
        // for 5.
        val config = PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setPageSize(5)
                .setInitialLoadSizeHint(15)
                .build()
        pagedList = LivePagedListBuilder(receiptDataFactory, config).build()
        selectedItems.value = ArrayList()
    }

    fun deleteSelected() {
        databaseRepository.deleteQrCodes(selectedItems.value!!)
        // Start closes the confirmation dialog. The empty check runs before invalidate clears the
        // selection, so it is true only when nothing was selected; paging then restarts from page
        // 1 and the progress bar is hidden.
        publish(state, ReceiptState.Start)
        if(selectedItems.value.isNullOrEmpty()) {
            ReceiptDataSource.setPage(1)
            publish(state, ReceiptState.Initial)
        }
        invalidate()
    }

    fun handleLoadState(loadState: LoadState?) {
        if(loadState == LoadState.EMPTY) {
            publish(state, ReceiptState.Initial)
            return
        }
        // LOADING shows the progress bar only while nothing is listed yet; with items already
        // shown it falls through to Showing. MORE and LOADED first hide the loader and are then
        // forwarded, and a null state is forwarded as LOADED.
        if (isListEmpty && loadState == LoadState.LOADING) {
            publish(state, ReceiptState.Hidden)
            return
        } else if(loadState == LoadState.MORE || loadState == LoadState.LOADED)
            state.value = ReceiptState.Scanned
        state.value = ReceiptState.Showing(loadState ?: LoadState.LOADED)
    }

    fun invalidate() {
        // Invalidating the current source makes the paged list ask the factory for a new one and
        // reload. The selection is cleared at once, and the activity closes the action mode when
        // it sees the empty list.
        viewModelScope.launch(Dispatchers.IO) {
            receiptDataFactory.sourceLiveData.value?.invalidate()
        }
        SmsTextParser.clearList(selectedItems)
    }

    fun loadMore() {
        // The LOADING state reaches the adapter before retry runs.
        publish(state, ReceiptState.Showing(LoadState.LOADING))
        viewModelScope.launch(Dispatchers.IO) {
            receiptDataFactory.sourceLiveData.value?.retry()
        }
    }

    fun requestDeleteConfirm() {
        publish(state, ReceiptState.Dismissed)
    }

    fun showReceipt(bundle: Bundle) {
        publish(state, ReceiptState.Arguments(bundle))
    }

    fun startActionMode() {
        state.value = ReceiptState.Cleared
    }

    fun toggleSelection(receipt: QRCodeModel) {
        // Membership is tested with contains, so QRCodeModel equality decides whether a tap
        // selects or deselects.
        if (selectedItems.value!!.contains(receipt)) SmsTextParser.removeFromList(selectedItems, receipt)
        else SmsTextParser.addToList(selectedItems, receipt)
    }
}
