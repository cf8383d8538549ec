/*
 * Shows the stored receipts as a paged list, opens one on tap, and lets the user select receipts
 * by long press and delete them after a confirmation dialog. The view model's paged list, load
 * state and selection feed observers here, while user actions go to the view model. The view model
 * answers by publishing a ReceiptState, and render maps it to a UI step such as showing progress,
 * opening a receipt or starting the action mode. Selection mode is a companion flag shared by all
 * instances; it is set on the first long press and cleared when the action mode ends or the
 * selection becomes empty.
 */
package com.midabex.newhomebuh.presentation.receipts

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.common.SmsTextParser
import app.common.observeNonNull
import app.ui.base.BaseActivity2
import app.ui.base.state.ReceiptState
import com.midabex.homebuh.HBApp
import com.midabex.homebuh.LayoutIds
import com.midabex.homebuh.MenuIds
import com.midabex.homebuh.ResourceIds
import com.midabex.homebuh.StringIds
import com.midabex.homebuh.Styles
import com.midabex.newhomebuh.domain.models.qr.QRCodeModel
import com.midabex.newhomebuh.domain.models.qr.qrapi.QRAPI
import com.midabex.newhomebuh.presentation.qrcode.viewreceipt.ViewReceiptActivity
import com.midabex.newhomebuh.presentation.receipts.adapter.ReceiptAdapter
import com.midabex.newhomebuh.presentation.receipts.paging.LoadState
import com.midabex.newhomebuh.presentation.receipts.paging.ReceiptDataSource
import kotlinx.serialization.json.Json

class ReceiptListActivity : BaseActivity2<ReceiptState, ReceiptListViewModel>(), ActionMode.Callback {

    /**
     * Lazy, so it is first created when init calls observeViewModel, which comes after the
     * injector call in onCreate.
     */
    override val viewModel: ReceiptListViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(ReceiptListViewModel::class.java)
    }
    private val adapter = ReceiptAdapter()
    /**
     * Built once in setupDeleteDialog and reused; its message is chosen again each time it is
     * shown.
     */
    private var dialog: AlertDialog? = null
    /**
     * Non-null only while the contextual action bar is open; it stops a second one being started
     * and receives the selection count as its title.
     */
    private var actionMode: ActionMode? = null

    /**
     * Maps each published state to one UI step: Hidden shows the progress bar, Scanned and Initial
     * hide it, and Showing forwards the load state to the adapter. Arguments opens a receipt,
     * Cleared opens the action mode, Dismissed asks to confirm deletion and Start closes that
     * dialog.
     */
    override fun render(state: ReceiptState) {
        when (state) {
            is ReceiptState.Hidden -> showProgress()
            is ReceiptState.Scanned -> hideLoader()
            is ReceiptState.Initial -> hideProgressBar()
            is ReceiptState.Showing -> submitLoadState(state.state)
            is ReceiptState.Arguments -> openReceipt(state.bundle)
            is ReceiptState.Cleared -> startActionMode()
            is ReceiptState.Dismissed -> showConfirmDialog()
            is ReceiptState.Start -> dialog?.dismiss()
        }
    }

    /**
     * The delete item only asks for confirmation; nothing is removed until the dialog's positive
     * button calls deleteSelected. Returning true marks every click as handled.
     */
    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        if (item?.itemId == ResourceIds.deletebutton) viewModel.requestDeleteConfirm()
        return true
    }

    /**
     * The action mode inflates the same menu as the toolbar, so delete is offered in both places.
     */
    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        menuInflater.inflate(MenuIds.receiptList, menu)
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(MenuIds.receiptList, menu)
        return true
    }

    override fun onDestroy() {
        // ReceiptDataSource keeps its paging in the companion, so it outlives this activity. It is
        // reset here, except across a configuration change, so the next visit starts from 1.
        if (!isChangingConfigurations) ReceiptDataSource.setPage(1)
        super.onDestroy()
    }

    override fun onDestroyActionMode(mode: ActionMode?) {
        SmsTextParser.clearList(viewModel.selectedItems)
        isSelectionMode = false
        actionMode = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar delete also works outside selection mode; with nothing selected, the dialog
        // shows delete_from_archive instead of delete_query.
        if (item.itemId == ResourceIds.deletebutton) viewModel.requestDeleteConfirm()
        return super.onOptionsItemSelected(item)
    }

    /**
     * The menu never changes while the mode is open, so false reports that nothing was updated.
     */
    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?) = false

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        HBApp.injector.inject(this)
        val themeDarkOn = (applicationContext as HBApp).isBlackTheme
        // The theme is set before setContentView so the inflated views use it.
        if (themeDarkOn) setTheme(Styles.themeDark) else setTheme(Styles.themeLight)
        setContentView(LayoutIds.activityReceiptList)
        init()
    }

    override fun observeViewModel() {
        super.observeViewModel()
        observeNonNull(viewModel.pagedList) { adapter.submitList(it) }
        // The load state is not rendered directly here; the view model turns it into a
        // ReceiptState. The selection list drives both the action mode title and the adapter.
        observeNonNull(viewModel.loadState) { viewModel.handleLoadState(it) }
        observeNonNull(viewModel.selectedItems) { updateActionTitle(it) }
    }

    private fun createAdapterListener(): ReceiptAdapter.ReceiptActionListener {
        return object : ReceiptAdapter.ReceiptActionListener {
            override fun onLoadMoreClick() {
                viewModel.loadMore()
            }
            override fun onReceiptClick(model: QRCodeModel) {
                // In selection mode a tap toggles the receipt instead of opening it.
                if (isSelectionMode) viewModel.toggleSelection(model)
                else {
                    val bundle = Bundle()
                    // The parsed receipt is encoded back to JSON here, and the receipt screen decodes
                    // it from "code".
                    bundle.putString("code", Json.encodeToString(QRAPI.serializer(), model.qrJson))
                    bundle.putInt("itemNum", 0)
                    viewModel.showReceipt(bundle)
                }
            }
            /**
             * The first long press enters selection mode and selects the pressed receipt; later
             * long presses only toggle. The action mode is opened through the view model's Cleared
             * state, and only if none is open.
             */
            override fun onReceiptLongClick(model: QRCodeModel) {
                if (!isSelectionMode) {
                    isSelectionMode = true
                    if (actionMode == null) viewModel.startActionMode()
                }
                viewModel.toggleSelection(model)
            }
        }
    }

    private fun init() {
        observeViewModel()
        setupToolbar()
        setupRecyclerView()
        setupDeleteDialog()
    }

    private fun setupDeleteDialog() {
        // The positive button deletes the selection, while the negative button and cancelling only
        // close the dialog and keep the selection.
        dialog = AlertDialog.Builder(this)
                .setCancelable(true)
                .setPositiveButton(getString(StringIds.yes)) { _, _ -> viewModel.deleteSelected() }
                .setNegativeButton(getString(StringIds.no)) { dialog, _ -> dismissDialog(dialog) }
                .setOnCancelListener { dismissDialog(it) }
                .create()
    }

    private fun dismissDialog(dialog: DialogInterface) {
        dialog.dismiss()
    }

    private fun setupRecyclerView() {
        findViewById<RecyclerView>(ResourceIds.rvRec).adapter = adapter
        adapter.setListener(createAdapterListener())
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(ResourceIds.toolbarRec))
        supportActionBar?.title = getString(StringIds.receipts)
    }

    private fun openReceipt(bundle: Bundle) {
        val intent = Intent(this, ViewReceiptActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    private fun startActionMode() {
        actionMode = startSupportActionMode(this)
    }

    private fun showConfirmDialog() {
        // The message depends on the selection: delete_from_archive when it is null or empty,
        // delete_query otherwise.
        if (viewModel.selectedItems.value.isNullOrEmpty()) dialog?.setMessage(getString(StringIds.delete_from_archive))
        else dialog?.setMessage(getString(StringIds.delete_query))
        dialog?.show()
    }

    private fun hideProgressBar() {
        findViewById<ProgressBar>(ResourceIds.progressBarRec).visibility = View.GONE
    }

    private fun hideLoader() {
        findViewById<ProgressBar>(ResourceIds.progressBarRec).visibility = View.GONE
    }

    private fun showProgress() {
        findViewById<ProgressBar>(ResourceIds.progressBarRec).visibility = View.VISIBLE
    }

    private fun submitLoadState(loadState: LoadState) {
        adapter.setLoadState(loadState)
    }

    /**
     * Runs on each change of the selection. An empty list, such as after deleteSelected clears it
     * or the last item is toggled off, closes the action mode and leaves selection mode. Otherwise
     * the title shows the count, e.g. three selected gives the selected string followed by 3.
     */
    private fun updateActionTitle(list: ArrayList<QRCodeModel>?) {
        if (list.isNullOrEmpty()) {
            actionMode?.title = ""
            actionMode?.finish()
            isSelectionMode = false
        }
        else actionMode?.title = "${getString(StringIds.selected)} ${list.size}"
        adapter.setReceipts(list!!)
    }

    /**
     * Static, so it outlives the activity and is shared by every instance; the accessors let other
     * classes read or set it.
     */
    companion object {
        private var isSelectionMode = false

        fun isSelectionMode() = isSelectionMode

        fun setSelectionMode(value: Boolean) {
            isSelectionMode = value
        }
    }
}
