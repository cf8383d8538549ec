/*
 * Shows a paged journal of parsed SMS entries and turns taps on them into category, account,
 * currency, transfer or income/expense editing. Data arrives from the presenter through three
 * LiveData streams: the paged list, the load state and the current multi-selection. User actions
 * go to presenter methods, and the presenter's replies come back as SmsLogEvent values in
 * handleEvent, which switches layouts and opens dialogs or editor screens. The companion flag and
 * actionMode together track multi-select mode, and reading SMS depends on the READ_SMS permission,
 * which is rechecked before each load. The order of setup in onCreate matters: the presenter must
 * be bound before anything observes it, and the dialogs must be built before their events arrive.
 */
package com.midabex.newhomebuh.presentation.smslog

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.SmsTextParser
import app.dialogs.CategorySheet2
import app.dialogs.SmsAccountSheet
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton

import com.midabex.homebuh.HBApp
import com.midabex.homebuh.HomeBuhContract
import com.midabex.homebuh.R
import com.midabex.homebuh.ui.activity.CurrencyEditor
import com.midabex.homebuh.ui.activity.ExpensesEditor
import com.midabex.homebuh.ui.activity.PremiumActivity
import com.midabex.homebuh.ui.activity.TransferEditor
import com.midabex.homebuh.util.AppUtils
import com.midabex.newhomebuh.domain.models.CategoryModel
import com.midabex.newhomebuh.domain.models.sms.JournalSMS
import com.midabex.newhomebuh.presentation.banks.BankListActivity
import com.midabex.newhomebuh.presentation.smslog.adapter.JournalAdapter
import com.midabex.newhomebuh.presentation.smslog.s.LoadState
import moxy.MvpDelegate
import moxy.presenter.InjectPresenter

/**
 * The SMS journal screen: a Moxy view of SmsLogPresenter. The MvpDelegate calls below are the ones
 * an MvpAppCompatActivity would make.
 */
class SmsLogActivity : AppCompatActivity(), SmsLogView, ActionMode.Callback {

    /**
     * The flag lives on the class, not the instance, so it is shared by every SmsLogActivity and
     * survives recreation. It is set on a long press and cleared when the selection becomes empty
     * or the action mode is destroyed.
     */
    companion object {
        private var processing: Boolean = false

        /**
         * Reports the shared flag, not whether actionMode is non-null. It becomes true on the
         * first long press, even before the presenter has started the action mode.
         */
        fun isActionModeActive(): Boolean {
            return processing
        }

        fun setProcessing(p: Boolean) {
            processing = p
        }
    }

    /**
     * Filled in by mvpDelegate.onCreate. Because it is lateinit, reading it earlier throws.
     */
    @InjectPresenter
    lateinit var mPresenter: SmsLogPresenter

    /**
     * Built lazily on first use, which is in onCreate, with this activity as the view it serves.
     */
    private val mvpDelegate: MvpDelegate<SmsLogActivity> by lazy { MvpDelegate(this) }

    /**
     * Built once in setupBottomSheet and reused for every unknown-format report.
     */
    private lateinit var unknownDialog: BottomSheetDialog
    private lateinit var unknownView: View
    /**
     * Holds the most recent choose-type dialog; each call to showChooseTypeDialog replaces it.
     */
    private lateinit var selectDialog: AlertDialog
    /**
     * Built once in createDeleteDialog. Its message is rewritten before each show.
     */
    private lateinit var deleteDialog: AlertDialog

    /**
     * Non-null from startSelection until onDestroyActionMode clears it.
     */
    private var actionMode: ActionMode? = null

    private val adapter = JournalAdapter()

    /**
     * These default instances are replaced in onAttachFragment by whatever sheet actually
     * attaches, including sheets restored after recreation, so the listeners are always set on the
     * live fragment.
     */
    private var categoryFragment = CategorySheet2()
    private var accountFragment = SmsAccountSheet()

    // Проверяет разрешение чтения SMS
    private fun hasReadSmsPermission(): Boolean =
        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
    // Настраивает RecyclerView и подписку на данные
    private fun setupRecyclerView() {
        findViewById<RecyclerView>(R.id.sms_log_rv).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.sms_log_rv).adapter = adapter

        // The presenter is bound by mvpDelegate.onCreate, so this setup has to run after it.
        mPresenter.pagedList.observe(this, Observer {
            adapter.submitList(it)
        })

        // The activity only relays each load state back to the presenter.
        mPresenter.stateLiveData.observe(this, Observer {
            mPresenter.onStateChanged(it)
        })

        // This stream holds the selected entries; each change updates the action-mode title and
        // the adapter.
        mPresenter.smsListLiveData.observe(this, Observer {
            updateSelection(it)
        })

        adapter.setListener(object : JournalAdapter.JournalAdapterListener {
            // Outside selection mode, a transfer (typeVariant 2) with status 4 or 5 goes to
            // showTransfer and never reaches handleSmsStatus, where those statuses would open the
            // editor. Inside selection mode, a tap only toggles the item.
            override fun onItemClick(model: JournalSMS) {
                if (!isActionModeActive()) {
                    if (model.typeVariant == 2 && (model.smsStatus == 5 || model.smsStatus == 4)) {
                        mPresenter.showTransfer(model)
                    } else {
                        handleSmsStatus(model)
                    }
                } else {
                    mPresenter.toggleSelection(model)
                }
            }

            // Only the first long press sets the flag and asks the presenter to start the mode.
            // Every long press toggles the item. Returning true consumes the event, so no click
            // follows it.
            override fun onItemLongClick(model: JournalSMS): Boolean {
                if (!isActionModeActive()) {
                    setProcessing(true)
                    if (actionMode == null) {
                        mPresenter.showStart()
                    }
                }
                mPresenter.toggleSelection(model)
                return true
            }

            // Reading older messages needs READ_SMS, so without it the scroll-end request turns
            // into a permission request.
            override fun onLoadMore() {
                if (hasReadSmsPermission()) {
                    mPresenter.loadOldSms()
                } else {
                    checkAndRequestPermission()
                }
            }
        })

        findViewById<RecyclerView>(R.id.sms_log_rv).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // The FAB is hidden while the list is dragged or settling and shown again once it
                // is idle.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    findViewById<FloatingActionButton>(R.id.sms_log_fab).hide()
                } else {
                    findViewById<FloatingActionButton>(R.id.sms_log_fab).show()
                }
            }
        })
    }

    // Создаёт диалог удаления журнала
    private fun createDeleteDialog() {
        // Confirming asks the presenter to refresh the journal. The empty negative listener only
        // lets the button close the dialog.
        deleteDialog = AlertDialog.Builder(this)
            .setCancelable(true)
            .setMessage(R.string.clear_sms_journal)
            .setPositiveButton(getString(R.string.yes)) { _, _ ->
                mPresenter.refreshSmsList()
            }
            .setNegativeButton(getString(R.string.no)) { _, _ -> }
            .create()
    }

    // Настраивает кнопку прокрутки вверх
    private fun setupFab() {
        findViewById<FloatingActionButton>(R.id.sms_log_fab).setOnClickListener { findViewById<RecyclerView>(R.id.sms_log_rv).smoothScrollToPosition(0) }
    }

    // Настраивает кнопку запроса разрешения
    private fun setupPermissionButton() {
        // With permission already granted, this loads from the empty state; otherwise it goes
        // through the permission flow.
        findViewById<View>(R.id.sms_log_btn).setOnClickListener {
            if (hasReadSmsPermission()) {
                mPresenter.loadSMSEmpty()
            } else {
                checkAndRequestPermission()
            }
        }
    }

    // Настраивает кнопку открытия настроек приложения
    private fun setupOpenSettings() {
        // This goes through the same flow, which ends in either the system prompt or the app
        // settings screen.
        findViewById<View>(R.id.sms_log_open_settings).setOnClickListener {
            checkAndRequestPermission()
        }
    }

    // Настраивает тулбар приложения
    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.sms_log_tb))
        // The !! holds because setSupportActionBar was just given a toolbar.
        supportActionBar!!.title = getString(R.string.sms_journal)
    }

    @SuppressLint("InflateParams")
    // Настраивает нижнюю панель с информацией об СМС
    private fun setupBottomSheet() {
        unknownDialog = BottomSheetDialog(this)
        // Inflated with a null root because the dialog supplies the parent, which is why
        // InflateParams is suppressed.
        unknownView = layoutInflater.inflate(R.layout.custom_bottom_sheet, null)
        unknownDialog.setContentView(unknownView)
        unknownView.findViewById<View>(R.id.close_dialog).setOnClickListener { unknownDialog.dismiss() }

    }
    // Отображает состояние с запросом разрешения
    private fun showPermissionLayout() {
        // Only the permission panel stays visible; the list, progress bar, load button and FAB are
        // hidden.
        findViewById<View>(R.id.sms_log_permisson).visibility = View.VISIBLE
        findViewById<View>(R.id.sms_log_empty).visibility = View.GONE
        findViewById<ProgressBar>(R.id.sms_log_pb).visibility = View.GONE
        findViewById<RecyclerView>(R.id.sms_log_rv).visibility = View.GONE
        findViewById<View>(R.id.sms_log_btn).visibility = View.GONE
        findViewById<FloatingActionButton>(R.id.sms_log_fab).hide()
    }
    // Открывает настройки приложения для предоставления разрешения
    private fun openAppSettings() {
        // Request code 200 is handled in onActivityResult, which rechecks the permission itself
        // because the settings screen returns no useful result code.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivityForResult(intent, 200)
    }
    // Показывает список СМС
    private fun showList() {
        findViewById<View>(R.id.sms_log_permisson).visibility = View.GONE
        findViewById<View>(R.id.sms_log_empty).visibility = View.GONE
        findViewById<ProgressBar>(R.id.sms_log_pb).visibility = View.GONE
        findViewById<RecyclerView>(R.id.sms_log_rv).visibility = View.VISIBLE
        findViewById<FloatingActionButton>(R.id.sms_log_fab).show()
        findViewById<View>(R.id.sms_log_btn).visibility = View.GONE
    }
    // Проверяет и при необходимости запрашивает разрешение на чтение СМС
    private fun checkAndRequestPermission() {
        // shouldShowRequestPermissionRationale is false both before the first request and after
        // the user chose not to be asked again. In both cases the user is sent to app settings, so
        // on a fresh install the first tap opens settings rather than the system prompt. Only when
        // it is true is the system prompt shown, with code 201.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_SMS)) {
            openAppSettings()
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.READ_SMS),
                201
            )
        }
    }
    // Запускает режим выбора нескольких сообщений
    private fun startSelection() {
        // The activity is its own callback, so onCreateActionMode inflates the menu.
        actionMode = startSupportActionMode(this)
    }

    // Показывает диалог удаления СМС или журнала
    private fun showDeleteDialog() {
        // The condition is true when the selection is null or empty. For example, a null value
        // gives null != false, which is true, so the whole-journal message is used; a list of one
        // gives false != false, which is false, so the selected-items message is used.
        if (mPresenter.smsListLiveData.value?.isEmpty() != false) {
            deleteDialog.setMessage(getString(R.string.clear_sms_journal))
        } else {
            deleteDialog.setMessage(getString(R.string.clear_selected_sms))
        }
        deleteDialog.show()
    }
    // Показывает пустое состояние, а без разрешения на чтение СМС — запрос разрешения
    private fun showPermissionDeniedState() {
        // This shows the empty state with the load button, then replaces it with the permission
        // panel if READ_SMS is missing.
        findViewById<View>(R.id.sms_log_permisson).visibility = View.GONE
        findViewById<View>(R.id.sms_log_empty).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.sms_log_pb).visibility = View.GONE
        findViewById<RecyclerView>(R.id.sms_log_rv).visibility = View.GONE
        findViewById<FloatingActionButton>(R.id.sms_log_fab).hide()
        findViewById<View>(R.id.sms_log_btn).visibility = View.VISIBLE

        if (!hasReadSmsPermission()) {
            showPermissionLayout()
        }
    }
    // Показывает состояние загрузки списка
    private fun showLoading() {
        // While loading, only the progress bar is shown.
        findViewById<View>(R.id.sms_log_permisson).visibility = View.GONE
        findViewById<View>(R.id.sms_log_empty).visibility = View.GONE
        findViewById<ProgressBar>(R.id.sms_log_pb).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.sms_log_rv).visibility = View.GONE
        findViewById<FloatingActionButton>(R.id.sms_log_fab).hide()
        findViewById<View>(R.id.sms_log_btn).visibility = View.GONE
    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        // Each time a fragment of that type attaches, it becomes the held categoryFragment or
        // accountFragment field and gets the listener.
        if (fragment is CategorySheet2) {
            categoryFragment = fragment
            categoryFragment.setListener(object : CategorySheet2.CategorySheetInterface {
                override fun onCategorySelected(category: CategoryModel?, journalSms: JournalSMS?) {
                    // The dialog is hidden before anything is assigned, both on apply and on
                    // cancel.
                    mPresenter.hideDialog()
                    // Apply with nothing picked or typed leaves the entry as it is.
                    category?.let { mPresenter.assignCategory(it, journalSms!!) }
                }

                override fun onCancelled() {
                    mPresenter.hideDialog()
                }

                // These overrides only pass the sheet's queries and edits straight to the
                // presenter.
                override fun getCategories(type: Int) = mPresenter.getCategories(type)

                override fun getSubcategories(category: Int) = mPresenter.getCategoriesForSms(category)

                override fun addCategory(type: Int, categoryName: String, parentID: Int) =
                    mPresenter.updateCategory(type, categoryName, parentID)

                override fun renameCategory(type: Int, categoryName: String) =
                    mPresenter.renameCard(type, categoryName)

                override fun findCategory(id: Long) = mPresenter.getCategoryById(id)
            })
        } else if (fragment is SmsAccountSheet) {
            accountFragment = fragment
            accountFragment.setListener(object : SmsAccountSheet.Listener {
                // Choosing an account assigns it through the presenter; cancelling goes back to
                // the presenter's add-SMS path.
                override fun onSelected(item: JournalSMS) {
                    mPresenter.assignSms(item)
                }

                override fun cancel() {
                    mPresenter.showAddSms()
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be set before super.onCreate so it applies to the window and inflated
        // views. The cast requires the application class to be HBApp.
        val app = applicationContext as HBApp
        val isBlackTheme = app.isBlackTheme
        if (isBlackTheme) setTheme(R.style.LogActivityThemeDark)
        else setTheme(R.style.LogActivityThemeLight)
        super.onCreate(savedInstanceState)
        // Binds mPresenter; must come before setupRecyclerView, which observes its LiveData.
        mvpDelegate.onCreate(savedInstanceState)
        // The layout must be set before the setup methods below, since they all look up views by
        // id.
        setContentView(R.layout.sms_log_activity)
        setupToolbar()
        setupFab()
        setupOpenSettings()
        setupPermissionButton()
        setupBottomSheet()
        setupRecyclerView()
        createDeleteDialog()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.sms_menu, menu)
        return true
    }

    override fun onStart() {
        super.onStart()
        // Attaching again in onResume covers the case where onSaveInstanceState detached the view
        // while the activity stayed started.
        mvpDelegate.onAttach()
    }

    override fun onResume() {
        super.onResume()
        mvpDelegate.onAttach()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // State is saved before the view detaches, so the presenter's state goes into the bundle.
        mvpDelegate.onSaveInstanceState(outState)
        mvpDelegate.onDetach()
    }

    override fun onStop() {
        super.onStop()
        mvpDelegate.onDetach()
    }

    override fun onDestroy() {
        // Loading is cancelled on every destroy, rotation included, before the views go away.
        mPresenter.cancelLoading()
        super.onDestroy()
        mvpDelegate.onDestroyView()
        // The presenter outlives a configuration change and is dropped only when the screen closes.
        if (isFinishing) {
            mvpDelegate.onDestroy()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The same two items are handled in onActionItemClicked. The bank list is opened with
            // request code 0, which onActivityResult ignores.
            R.id.delete_all_sms -> mPresenter.showNothing()
            R.id.settings_sms -> startActivityForResult(Intent(this, BankListActivity::class.java), 0)
        }
        // Returning super's result lets the framework handle the other items, such as Up.
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            201 -> {
                // grantResults is empty when the prompt is dismissed, and only index 0 is read
                // because only READ_SMS is requested. Denial does nothing. On a grant, the visible
                // permission panel means nothing has loaded yet, so loadSMSEmpty runs; otherwise
                // older messages are fetched.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (findViewById<View>(R.id.sms_log_permisson).visibility != View.VISIBLE) {
                        mPresenter.loadOldSms()
                    } else {
                        mPresenter.loadSMSEmpty()
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // The permission itself is checked, not resultCode, and the same panel test picks
            // between the two loads.
            200 -> if (hasReadSmsPermission()) {
                if (findViewById<View>(R.id.sms_log_permisson).visibility != View.VISIBLE) {
                    mPresenter.loadOldSms()
                } else {
                    mPresenter.loadSMSEmpty()
                }
            }
            // These are the four editor screens: expenses, incomes, transfer and currency. The
            // state is refreshed only when the editor reports RESULT_OK. Code 206 (premium) and
            // code 0 (bank list) fall through and do nothing.
            202,
            203,
            204,
            205 -> {
                if (resultCode == Activity.RESULT_OK) {
                    mPresenter.refreshState()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
    // Открывает редактор расходов/доходов/перевода для СМС
    private fun openEditorForSms(journalSms: JournalSMS) {
        // The bundle carries the whole entry as a Serializable under the editor's extra key.
        val bundle = Bundle()
        bundle.putSerializable(ExpensesEditor.JOURNAL_ITEM_EXTRA, journalSms)
        // typeVariant -1 is shared through the presenter. Types 0 and 1 both open ExpensesEditor
        // and differ only by content Uri and request code (202 or 203); type 2 opens
        // TransferEditor with 204. Any other value does nothing.
        when (journalSms.typeVariant) {
            -1 -> mPresenter.showShare(journalSms)
            0 -> {
                val ex = Intent(this, ExpensesEditor::class.java)
                    .setData(HomeBuhContract.ExpensesContract.contentUri)
                    .putExtras(bundle)
                    .setAction("android.intent.action.INSERT")
                startActivityForResult(ex, 202)
            }
            1 -> {
                val ex = Intent(this, ExpensesEditor::class.java)
                    .setData(HomeBuhContract.IncomesContract.contentUri)
                    .putExtras(bundle)
                    .setAction("android.intent.action.INSERT")
                startActivityForResult(ex, 203)
            }
            2 -> {
                val ex = Intent(this, TransferEditor::class.java)
                    .setData(HomeBuhContract.AccountTransferContract.contentUri)
                    .putExtras(bundle)
                    .setAction("android.intent.action.INSERT")
                startActivityForResult(ex, 204)
            }
        }
    }
    // Показывает диалог выбора счёта для СМС
    private fun showAccountDialog(journalSms: JournalSMS) {
        // The entry is set before the show, so a sheet that is already showing just switches to
        // the new entry instead of being added twice.
        accountFragment.setJournalItem(journalSms)
        if (!accountFragment.isAdded) accountFragment.show(supportFragmentManager, "account")
    }
    // Показывает диалог выбора категории для СМС
    private fun showCategoryDialog(journalSms: JournalSMS) {
        // Same rule as the account sheet: the entry is set first, and show is skipped when the
        // sheet is already added.
        categoryFragment.setJournalSms(journalSms)
        if (!categoryFragment.isAdded) categoryFragment.show(supportFragmentManager, "category")
    }
    // Показывает диалог выбора типа транзакции (доход/расход)
    @SuppressLint("InflateParams")
    private fun showChooseTypeDialog(journalSms: JournalSMS) {
        // A fresh view and dialog are built on every call, so no radio choice carries over.
        val view = layoutInflater.inflate(R.layout.alert_dialog_choose_type_transaction, null)
        val chooseTypeDialog = AlertDialog.Builder(this)
            .setView(view)
            .setTitle(R.string.dialog_choose_type_transaction_title)
            .setPositiveButton(R.string.ok) { _, _ ->
                val radioGroup = view.findViewById<RadioGroup>(R.id.choose_type_group)
                // checkedRadioButtonId is -1 when nothing is checked, which takes the empty
                // branch: nothing is saved and the entry keeps its old type.
                val checkedItem = radioGroup.checkedRadioButtonId
                when (checkedItem) {
                    R.id.incomes_radio_button -> {
                        val accountName = getAccountName(1, journalSms)
                        mPresenter.saveSmsToCard(journalSms, 1, accountName)
                        // The local entry is updated after saving so handleSmsStatus below sees
                        // the new type. For example, choosing income on an entry with status 5
                        // sets typeVariant 1, and handleSmsStatus then opens ExpensesEditor with
                        // the incomes Uri and code 203.
                        journalSms.typeVariant = 1
                        journalSms.accountName = accountName
                    }
                    R.id.expenses_radio_button -> {
                        val accountName = getAccountName(0, journalSms)
                        mPresenter.saveSmsToCard(journalSms, 0, accountName)
                        journalSms.typeVariant = 0
                        journalSms.accountName = accountName
                    }
                    else -> {}
                }
                // The presenter's retry call runs on OK, Cancel and back-cancel alike; only OK
                // also re-dispatches the entry.
                mPresenter.showRetry()
                handleSmsStatus(journalSms)
            }
            .setNegativeButton(R.string.cancel) { _, _ -> mPresenter.showRetry() }
            .setOnCancelListener { mPresenter.showRetry() }
            .show()
        // Assigned only after show(), so Dismiss is valid only after a choose-type dialog has
        // been opened once.
        selectDialog = chooseTypeDialog
    }
    // Открывает редактор валют для СМС либо экран премиум-версии
    private fun openCurrencyEditor(journalSms: JournalSMS, i: Int) {
        // The premium screen is chosen only when getTrialMode returns 6, the app is not premium
        // and i is at least 3. For example, i = 3 opens PremiumActivity with code 206, while i = 2
        // opens CurrencyEditor with code 205. In any other trial mode, the currency editor always
        // opens.
        val showPremium = if (AppUtils.getTrialMode(this) == 6) {
            !(application as HBApp).isPremium && i >= 3
        } else false

        // The Pair is unpacked, so both branches must supply an intent and its request code.
        val (intent, requestCode) = if (showPremium) {
            Intent(this, PremiumActivity::class.java) to 206
        } else {
            Intent(this, CurrencyEditor::class.java)
                .setData(HomeBuhContract.CurrencyContract.contentUri)
                .putExtra("idCurrency", journalSms.currency)
                .putExtra("idJournal", journalSms._id)
                .setAction("android.intent.action.INSERT") to 205
        }
        startActivityForResult(intent, requestCode)
    }
    // Получает имя счёта либо входящего, либо исходящего; при "EMPTY" берёт второй
    private fun getAccountName(type: Int, journalSms: JournalSMS): String {
        // Type 1 prefers the incoming name and any other type the outgoing one, with the other
        // side used when the preferred one is "EMPTY". For example, type 0 with accountNameOut
        // "EMPTY" and accountNameIn "Card" gives "Card". If both are "EMPTY", "EMPTY" is returned.
        var accountName = if (type == 1) journalSms.accountNameIn else journalSms.accountNameOut
        if (accountName == "EMPTY") {
            accountName = if (type == 1) journalSms.accountNameOut else journalSms.accountNameIn
        }
        return accountName
    }
    // Обрабатывает нажатие по СМС в зависимости от его статуса
    private fun handleSmsStatus(journalSms: JournalSMS) {
        // Transfers and other entries use separate status tables. A status missing from the
        // matching table, such as 1 or 8, makes the tap do nothing.
        if (journalSms.typeVariant == 2) {
            when (journalSms.smsStatus) {
                2, 4, 5, 7 -> openEditorForSms(journalSms)
                6, 9 -> mPresenter.showSmsDetail(journalSms)
            }
        } else {
            when (journalSms.smsStatus) {
                0 -> mPresenter.showShare(journalSms)
                2 -> mPresenter.showDeleteDialog(journalSms)
                3, 4 -> mPresenter.showSms(journalSms)
                5 -> openEditorForSms(journalSms)
                6 -> mPresenter.showSmsDetail(journalSms)
                10 -> mPresenter.deleteSms(journalSms)
                7 -> mPresenter.showDeleteDialog(journalSms)
                9 -> mPresenter.showSmsDetail(journalSms)
            }
        }
    }

    /**
     * The presenter's events, each paired with the presenter call that sends it: the first four
     * follow the paging state, the journal events a tap on an entry, the rest the dialogs.
     */
    override fun handleEvent(event: SmsLogEvent) {
        // The handling of each event is set by its branch here, not by its name. For example,
        // LoadMore shows the empty or permission state, and JournalDeleted opens the choose-type
        // dialog. The dismissing branches require their dialog to exist: unknownDialog and
        // deleteDialog are built in onCreate.
        when (event) {
            is SmsLogEvent.LoadMore -> showPermissionDeniedState()
            is SmsLogEvent.Retry -> showLoading()
            is SmsLogEvent.Refresh -> showList()
            is SmsLogEvent.StateChanged -> showSummary(event.state)
            is SmsLogEvent.JournalClicked -> showCategoryDialog(event.journalItem)
            is SmsLogEvent.ClearSelection -> categoryFragment.dismiss()
            is SmsLogEvent.JournalPositionChanged -> openCurrencyEditor(event.journalItem, event.position)
            is SmsLogEvent.JournalSelected -> showAccountDialog(event.journalSms)
            is SmsLogEvent.ExportRequested -> accountFragment.dismiss()
            is SmsLogEvent.JournalEdited ->
                showUnknownFormatDialog(event.journalItem.bankName, event.position, event.journalItem, event.text)
            is SmsLogEvent.Search -> unknownDialog.dismiss()
            is SmsLogEvent.Dismiss -> selectDialog.dismiss()
            is SmsLogEvent.JournalDeleted -> showChooseTypeDialog(event.journalItem)
            is SmsLogEvent.SelectAll -> showDeleteDialog()
            is SmsLogEvent.Back -> deleteDialog.dismiss()
            is SmsLogEvent.SyncRequested -> startSelection()
            is SmsLogEvent.ActionCallback -> event.listener()
        }
    }
    // Обновляет отображение выбранных СМС при множественном выборе
    private fun updateSelection(it: ArrayList<JournalSMS>?) {
        // An empty or null selection clears the title, finishes the action mode and resets the
        // shared flag. Otherwise the title is the label plus the count, for example the
        // items_selected text followed by " 3". Both branches then hand the list to the adapter.
        if (it == null || it.isEmpty()) {
            actionMode?.title = ""
            actionMode?.finish()
            setProcessing( false)
        } else {
            actionMode?.title = getString(R.string.items_selected) + " " + it.size
        }
        adapter.submitItems(it!!)
    }
    // Показывает сводку по СМС
    private fun showSummary(state: LoadState) {
        // The adapter shows the load state itself, for example as a footer.
        adapter.setLoadState(state)
    }
    // Диалог для нераспознанного формата СМС
    private fun showUnknownFormatDialog(
        bankName: String,
        formatId: Int,
        journalSms: JournalSMS,
        reportText: String
    ) {
        // The dialog shows the entry's own bank name, while the email subject uses the bankName
        // argument.
        unknownView.findViewById<TextView>(R.id.dialog_sms_bank_name).text = journalSms.bankName
        unknownView.findViewById<TextView>(R.id.dialog_sms_status).setText(R.string.unknown_format)
        unknownView.findViewById<TextView>(R.id.dialog_sms_text).text = journalSms.smsText
        unknownDialog.show()
        // The click listener is replaced on every show, so it always sends the latest entry's
        // data.
        unknownView.findViewById<View>(R.id.send_sms_to_developers).setOnClickListener {
            sendDeveloperEmail(bankName, formatId, reportText)
            mPresenter.showFailure()
        }
    }
    // Отправляет письмо разработчикам с форматом СМС
    private fun sendDeveloperEmail(bankName: String, formatId: Int, reportText: String) {
        // ACTION_SENDTO with a mailto: Uri limits the chooser to mail apps. The subject fills the
        // string resource's placeholders with the bank name and format id, in that order.
        val sendIntent = Intent(Intent.ACTION_SENDTO)
        sendIntent.data = Uri.parse("mailto:")
        sendIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@mail.example"))
        sendIntent.putExtra(
            Intent.EXTRA_SUBJECT,
            String.format(getText(R.string.write_sms_has_not_template).toString(), bankName, formatId)
        )
        sendIntent.putExtra(Intent.EXTRA_TEXT, reportText)
        startActivity(Intent.createChooser(sendIntent, getText(R.string.write_developers)))
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        // The action mode reuses the toolbar's sms_menu, so both menus offer the same two items.
        mode.menuInflater.inflate(R.menu.sms_menu, menu)
        return true
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        when (item.itemId) {
            // Unlike onOptionsItemSelected, this returns true for every item, so the mode treats
            // all clicks as handled.
            R.id.delete_all_sms -> mPresenter.showNothing()
            R.id.settings_sms -> startActivityForResult(Intent(this, BankListActivity::class.java), 0)
        }
        return true
    }

    /**
     * Returning false means the menu is never changed after it is created.
     */
    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean =
        false

    override fun onDestroyActionMode(mode: ActionMode?) {
        // The selection is dropped before actionMode is cleared and processing is reset.
        SmsTextParser.clearList(mPresenter.smsListLiveData)
        actionMode = null
        setProcessing( false)
    }
}
