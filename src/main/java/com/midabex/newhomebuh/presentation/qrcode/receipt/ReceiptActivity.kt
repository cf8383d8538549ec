/*
 * Shows a scanned receipt and lets the user save it as expenses, either as one entry or item by
 * item. onCreate reads the receipt, the QRAPI object and the code string from the intent extras,
 * wires the views, subscribes to the view model and then asks it to load the receipt. After that
 * the screen follows the view model's LiveData: the mode flag, the item list, the account, the
 * category, and an ItemState stream that render turns into dialogs, scrolling or finishing. The
 * confirm dialog, the category sheet and the loading dialog are each shared by several render
 * branches.
 */
package com.midabex.newhomebuh.presentation.qrcode.receipt

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.midabex.homebuh.R
import com.midabex.homebuh.AnimIds
import com.midabex.homebuh.HBApp
import com.midabex.homebuh.HomeBuhContract
import com.midabex.homebuh.ResourceIds2
import com.midabex.homebuh.StringIds
import com.midabex.homebuh.Styles
import com.midabex.homebuh.ui.activity.CurrencyEditor
import com.midabex.newhomebuh.domain.models.CategoryModel
import com.midabex.newhomebuh.domain.models.qr.qrapi.QRAPI
import com.midabex.newhomebuh.domain.models.qr.qrui.Receipt
import com.midabex.newhomebuh.domain.models.qr.qrui.ReceiptItemUI
import app.ui.base.BaseActivity2
import app.ui.base.state.ItemState
import com.midabex.newhomebuh.presentation.customview.accountspinner.AccountSpinner2
import com.midabex.newhomebuh.presentation.customview.autotext.CategoryLayout
import app.dialogs.CategorySheet
import app.common.DateUtils
import app.common.hideAnimated
import app.common.hideKeyboard
import app.common.observeNonNull
import app.common.showAnimated
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.TimeZone

class ReceiptActivity : BaseActivity2<ItemState, ReceiptEditViewModel>(),
    ReceiptAdapter.OnItemClickListener,
    AccountSpinner2.SelectionDelegate,
    CategoryLayout.Delegate,
    CategorySheet.Callback {
    companion object {
    }

    /**
     * Assigned only in showProgressDialog, so a Dismissed state must come after a Cleared state,
     * or dismissLoadingAndFinish touches an uninitialised property.
     */
    private lateinit var loadingDialog: AlertDialog
    /**
     * Set in initCategoryDialog to the sheet restored under tag "category_dialog" if one exists,
     * so a recreated activity keeps driving the sheet already on screen.
     */
    private lateinit var categoryBottomDialog: CategorySheet

    override val viewModel: ReceiptEditViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(ReceiptEditViewModel::class.java)
    }

    private val adapter = ReceiptAdapter(this)

    /**
     * One dialog instance is built on first use and reused; showMessage2 overwrites its message,
     * and scrollToItem reads that message back to decide what to do.
     */
    private val alertDialogLazy: AlertDialog by lazy { createConfirmDialog() }
    private val alertDialog: AlertDialog
        get() = alertDialogLazy

    /**
     * The category input is cleared on every mode change. In single mode the whole receipt gets
     * one category; otherwise the per-item container is shown instead.
     */
    private fun changeType(isSingleMode: Boolean) {
        findViewById<CategoryLayout>(R.id.receipt_category).resetInput()
        if (isSingleMode) {
            findViewById<CategoryLayout>(R.id.receipt_category).visibility = View.VISIBLE
            findViewById<View>(R.id.single_expense_container).hideAnimated()
            findViewById<CategoryLayout>(R.id.receipt_category).showAnimated()
            findViewById<TextView>(R.id.howButton).text = getString(StringIds.button_single_mode)
        } else {
            findViewById<CategoryLayout>(R.id.receipt_category).hideAnimated()
            findViewById<View>(R.id.single_expense_container).showAnimated()
            findViewById<TextView>(R.id.howButton).text = getString(StringIds.button_items_mode)
        }
    }

    private fun dismissCategoryDialog() {
        if (categoryBottomDialog.isAdded) {
            categoryBottomDialog.dismiss()
        }
    }

    /**
     * Highlights and scrolls only when there are items and the confirm dialog still shows the
     * confirm message, which shows the selection came from that dialog's button. The dialog is
     * dismissed in every case.
     */
    private fun scrollToItem(items: List<ReceiptItemUI>?) {
        if (!items.isNullOrEmpty() &&
            alertDialog.findViewById<TextView>(android.R.id.message).text.toString()
            == getString(StringIds.receipt_confirm_message)
        ) {
            adapter.setHighlightItems(items)
            val selectedId = items[0].id
            // The scroll target starts below the header and adds the measured height of each row
            // before the first highlighted item. With a 120 px header, 80 px rows and the item at
            // index 2, it is 120 + 80 + 80 = 280. A row with no laid-out view adds nothing.
            var targetY = findViewById<View>(R.id.linearLayoutCheckAll).measuredHeight
            // Sum the heights of all rows above the selected item
            for ((index, item) in adapter.currentItems().withIndex()) {
                if (item.id == selectedId) break
                findViewById<RecyclerView>(R.id.recyclerViewInfo).layoutManager?.findViewByPosition(index)?.let {
                    targetY += it.measuredHeight
                }
            }
            findViewById<NestedScrollView>(R.id.scrollView2).smoothScrollTo(0, targetY)
        }
        alertDialog.dismiss()
    }

    /**
     * The loading dialog is closed before finishing, so it is not left attached to the finishing
     * window.
     */
    private fun dismissLoadingAndFinish() {
        loadingDialog.dismiss()
        finish()
    }

    private fun setupAccountSpinner() {
        findViewById<AccountSpinner2>(R.id.receipt_account).setSelectionDelegate(this)
        findViewById<AccountSpinner2>(R.id.receipt_account).setActivity(this)
        findViewById<AccountSpinner2>(R.id.receipt_account).bindArrowClick()
    }

    private fun setupRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerViewInfo).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.recyclerViewInfo).adapter = adapter
    }

    /**
     * Saving is allowed only when the view model reports a RUB currency. Otherwise the snackbar
     * slides in and offers to create a currency instead.
     */
    private fun setupSubmitButton() {
        findViewById<View>(R.id.howButton).setOnClickListener {
            if (viewModel.hasRubCurrency()) {
                val account = findViewById<AccountSpinner2>(R.id.receipt_account).getCurrentAccount()
                val category = findViewById<CategoryLayout>(R.id.receipt_category).resolveCategory()
                viewModel.saveReceipt(account, category)
            } else {
                findViewById<View>(R.id.custom_snackbar_layout).startAnimation(AnimationUtils.loadAnimation(this@ReceiptActivity, AnimIds.snackbar_in))
                findViewById<View>(R.id.custom_snackbar_layout).visibility = View.VISIBLE
            }
        }
    }

    private fun initCategoryDialog() {
        val dialog = supportFragmentManager.findFragmentByTag("category_dialog")
        categoryBottomDialog = if (dialog == null) CategorySheet.newInstance() as CategorySheet
        else dialog as CategorySheet
    }

    private fun setupCategoryLayout() {
        findViewById<CategoryLayout>(R.id.receipt_category).run {
            lifecycleOwner = this@ReceiptActivity
            attachDelegate(this@ReceiptActivity)
            setHints()
            setupListeners()
        }
    }

    private fun setupSnackbar() {
        findViewById<View>(R.id.custom_snackbar_layout).apply {
            startAnimation(AnimationUtils.loadAnimation(context, AnimIds.snackbar_in))
            findViewById<TextView>(R.id.snackBarTitle).text = getString(StringIds.snackbar_title)
            findViewById<TextView>(R.id.linkToCurrGo).hint = context.getString(StringIds.snackbar_link_hint)
            findViewById<TextView>(R.id.linkToCurrGo).setOnClickListener {
                findViewById<View>(R.id.custom_snackbar_layout).visibility = View.GONE
                Intent().apply {
                    action = Intent.ACTION_INSERT
                    data = HomeBuhContract.CurrencyContract.contentUri
                    setClass(context, CurrencyEditor::class.java)
                    startActivity(this)
                }
            }
        }
    }

    private fun setupSwitch() {
        findViewById<CompoundButton>(R.id.switchKindOfEntry).apply {
            // A null mode value counts as false. The listener is attached after the initial state
            // is set, so setting it here does not call setSingleMode.
            isChecked = viewModel.singleModeLiveData.value == true
            setOnCheckedChangeListener { _, isChecked ->
                viewModel.setSingleMode(isChecked)
            }
        }
    }

    private fun setupToolbar() {
        findViewById<Toolbar>(R.id.toolBarReceipt).apply {
            setSupportActionBar(this)
            // supportActionBar can be null, so the up arrow and the empty title are set only when
            // it exists.
            supportActionBar.run {
                val actionBar = this
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true)
                    actionBar.setTitle("")
                }
            }
        }
    }

    private fun setupCompactSwitch() {
        // Toggling hides the keyboard and stores the flag through the view model, which is the
        // value ReceiptPreferences persists.
        findViewById<CompoundButton>(R.id.switchCuompactList).let { switch ->
            switch.setOnCheckedChangeListener { _, isCompact ->
                switch.hideKeyboard()
                viewModel.setAddNameExpenseToNote(isCompact)
            }
        }
    }

    /**
     * The positive button asks the view model to load items for selection, and the result comes
     * back as ItemsLoaded into scrollToItem.
     */
    private fun createConfirmDialog(): AlertDialog {
        return AlertDialog.Builder(this)
            .setMessage(StringIds.receipt_confirm_message)
            .setPositiveButton(StringIds.receipt_confirm_button) { _, _ -> viewModel.loadItemsForSelection() }
            .create()
    }

    /**
     * The preselection is applied even when the sheet is already open. show is skipped if the
     * sheet is already added, because adding the same fragment twice throws.
     */
    private fun showCategoryDialog(category: CategoryModel?) {
        categoryBottomDialog.preselectCategory(category)
        if (!categoryBottomDialog.isAdded) {
            categoryBottomDialog.show(
                supportFragmentManager,
                "category_dialog"
            )
        }
    }

    /**
     * Each Cleared state replaces loadingDialog with a new indeterminate dialog that has an empty
     * title.
     */
    private fun showProgressDialog() {
        loadingDialog = ProgressDialog.show(
            this,
            "",
            getString(StringIds.loading_data),
            true
        )
    }

    /**
     * The date is formatted in UTC with the app's locale, so the displayed day does not shift with
     * the device time zone. The sum uses the currency format of DateUtils' locale, and the toolbar
     * title becomes the receipt's user.
     */
    private fun bindReceipt(receipt: Receipt) {
        val locale = (applicationContext as HBApp).currentLocale
        SimpleDateFormat("dd MMMM yyyy", locale).run {
            timeZone = TimeZone.getTimeZone("UTC")
            findViewById<TextView>(R.id.tvReceiptDate).text = format(receipt.dateTime)
        }
        findViewById<TextView>(R.id.tvRawSum).text = NumberFormat
            .getCurrencyInstance(DateUtils.getCurrentLocale())
            .format(receipt.sum)
        supportActionBar?.setTitle(receipt.user)
    }

    /**
     * Changing the shared dialog's message is what makes scrollToItem skip scrolling for any
     * message other than the confirm text.
     */
    private fun showMessage2(messageId: Int) {
        alertDialog.setMessage(getString(messageId))
        alertDialog.show()
    }


    /**
     * Every ItemState subtype is mapped here to one UI action.
     */
    override fun render(state: ItemState) {
        when (state) {
            is ItemState.Initial -> dismissCategoryDialog()
            is ItemState.ItemsLoaded -> scrollToItem(state.items)
            is ItemState.ReceiptShown -> bindReceipt(state.receipt)
            is ItemState.ItemPicked -> showMessage2(state.message)
            is ItemState.Dismissed -> dismissLoadingAndFinish()
            is ItemState.Cleared -> showProgressDialog()
            is ItemState.CategorySelected -> showCategoryDialog(state.category)
        }
    }

    override fun getSubCategories(categoryId: Int): ArrayList<CategoryModel> {
        return viewModel.getSubCategories(categoryId)
    }

    override fun getCategoriesByType(type: Int): ArrayList<CategoryModel> {
        return viewModel.getRootCategories(type)
    }

    override fun addSubCategory(i: Int, name: String, categoryId: Int) {
        viewModel.addSubCategory(i, name, categoryId)
    }

    override fun addCategory(type: Int, name: String) {
        viewModel.addCategory(type, name)
    }

    override fun findCategory(categoryId: Long): CategoryModel? {
        return viewModel.getCategoryById(categoryId)
    }

    /**
     * The receipt-level category chosen in CategoryLayout goes to selectCategory, while a category
     * picked in the sheet goes to saveItemCategory for the current item.
     */
    override fun onSelectionChanged(category: CategoryModel?) {
        viewModel.selectCategory(category)
    }

    override fun onCategoryChosen(category: CategoryModel?) {
        viewModel.saveItemCategory(category)
    }

    /**
     * The item's category sheet was cancelled: back to the initial state, which closes it.
     */
    override fun onDismissed() {
        viewModel.resetState()
    }

    override fun onItemClick(item: ReceiptItemUI) {
        viewModel.selectItem(item)
    }

    /**
     * When request 200 returns OK, the spinner reloads its accounts and closes its own dialog.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            findViewById<AccountSpinner2>(R.id.receipt_account).reloadAccounts()
            findViewById<AccountSpinner2>(R.id.receipt_account).dismissDialog()
        }
    }

    /**
     * A CategorySheet restored by the fragment manager gets this activity as its callback again,
     * without calling super. Other fragments take the default path.
     */
    override fun onAttachFragment(fragment: Fragment) {
        if (fragment is CategorySheet) {
            fragment.setCallback(this)
        } else {
            super.onAttachFragment(fragment)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        HBApp.activityHelper.setup(this)
        // The theme is applied before setContentView, so the inflated views use it.
        val isBlackTheme: Boolean = (applicationContext as HBApp).isBlackTheme
        when (isBlackTheme) {
            true -> setTheme(Styles.theme_black)
            false -> setTheme(Styles.theme_default)
        }

        setContentView(ResourceIds2.activity_receipt)

        // The receipt and qrapi extras are required, because the casts are non-null and throw if
        // either is missing. qrcode may be null.
        val rc = intent.extras?.getSerializable("receipt") as Receipt
        val qr = intent.extras?.getSerializable("qrapi") as QRAPI
        val qrcode = intent.extras?.getString("qrcode")

        setupToolbar()
        setupCategoryLayout()
        setupCompactSwitch()
        setupSwitch()
        setupRecyclerView()
        setupSubmitButton()
        createConfirmDialog()
        initCategoryDialog()
        setupAccountSpinner()
        setupSnackbar()
        // Observers are registered before loadReceipt, so the states that loading produces reach
        // render.
        observeViewModel()
        viewModel.loadReceipt(rc, qrcode, qr)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home arrow runs the back action, and super's handling still runs afterwards.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun observeViewModel() {
        viewModel.let { model ->
            super.observeViewModel()
            // The mode, the list, the account and the category each feed one view. The state
            // stream goes to render.
            observeNonNull(model.singleModeLiveData, ::changeType)
            observeNonNull(model.itemsLiveData, adapter::submitList)
            observeNonNull(model.accountLiveData, findViewById<AccountSpinner2>(R.id.receipt_account)::setAccount)
            observeNonNull(model.categoryLiveData, findViewById<CategoryLayout>(R.id.receipt_category)::setCategory)
            observeNonNull(model.itemStateLiveData, ::render)
        }
    }

}
