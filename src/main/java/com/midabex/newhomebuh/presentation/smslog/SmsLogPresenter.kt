/*
 * Drives an SMS journal screen through Moxy. Paged SMS rows come from a LiveData PagedList built
 * on SmsDataSourceFactory, and a separate LiveData list holds the rows the user has selected. User
 * actions become SmsLogEvent values sent through viewState. Database changes end in refreshState,
 * which invalidates the current data source so paging reloads, and then clears the selection.
 * Importing older SMS runs in coroutines on the IO dispatcher under one shared job, switching to
 * Main before touching paging or the view. The shouldShowState flag decides whether load states
 * reach the view as StateChanged events.
 */
package com.midabex.newhomebuh.presentation.smslog

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import app.common.SmsTextParser
import app.receipt.sms.SmsLoadingObserver
import app.receipt.sms.SmsSyncRepository
import com.midabex.homebuh.HBApp
import com.midabex.homebuh.StringIds
import com.midabex.homebuh.util.AppUtils
import com.midabex.newhomebuh.data.repository.DatabaseRepository
import com.midabex.newhomebuh.data.repository.SmsRepository
import com.midabex.newhomebuh.domain.models.CategoryModel
import com.midabex.newhomebuh.domain.models.sms.JournalSMS
import com.midabex.newhomebuh.presentation.smslog.s.LoadState
import com.midabex.newhomebuh.presentation.smslog.s.SmsDataSource
import com.midabex.newhomebuh.presentation.smslog.s.SmsDataSourceFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moxy.InjectViewState
import moxy.MvpPresenter
import java.util.Locale
import javax.inject.Inject

/**
 * Moxy creates the viewState proxy, so every handleEvent call below is routed through the
 * SmsLogView command queue.
 */
@InjectViewState
class SmsLogPresenter : MvpPresenter<SmsLogView>() {

    // ----- Injected dependencies -----
    @Inject lateinit var smsRepository: SmsRepository
    /**
     * Repositories and context are filled by HBApp.component.inject in init; none may be read
     * before that call.
     */
    @Inject lateinit var databaseRepository: DatabaseRepository
    /**
     * showShare and buildSmsMessage cast this to HBApp, so it must be the application instance or
     * a ClassCastException is thrown.
     */
    @Inject lateinit var context: Context
    @Inject lateinit var databaseRepositoryImpl: SmsSyncRepository
    @Inject lateinit var loadingSmsObserver: SmsLoadingObserver

    // Callback for list changes
    private var view: SmsListCallback? = null

    // ----- Selected SMS items -----
    val smsListLiveData: MutableLiveData<ArrayList<JournalSMS>> =
        MutableLiveData<ArrayList<JournalSMS>>().apply { value = arrayListOf() }

    /**
     * Only onStateChanged reads this flag. loadOldSms and loadSMSEmpty clear it when an import
     * saves nothing, and refreshSmsList sets it again when the selection is empty.
     */
    private var shouldShowState = true

    /**
     * A SupervisorJob is the shared parent of the import coroutines, so onDestroy can cancel them
     * together and one failing import does not cancel the others.
     */
    private val importJob = SupervisorJob()

    // ----- Paging setup -----
    private val sourceFactory: SmsDataSourceFactory

    /**
     * Each invalidation makes the builder ask sourceFactory for a fresh data source, so this
     * LiveData emits a new PagedList.
     */
    val pagedList: LiveData<PagedList<JournalSMS>>

    init {
        // Injection must come before the next line, which reads the lateinit smsRepository.
        HBApp.component.inject(this)
        sourceFactory = SmsDataSourceFactory(smsRepository)
        // With placeholders off the list holds only loaded rows. The first load asks for 15 rows,
        // three pages of 5, and later loads ask for 5 at a time.
        val pagingConfig = PagedList.Config.Builder()
            .setEnablePlaceholders(false)
            .setPageSize(5)
            .setInitialLoadSizeHint(15)
            .build()
        pagedList = LivePagedListBuilder(sourceFactory, pagingConfig).build()
    }

    /**
     * The getter builds a new switchMap on every access, so an observer should keep one instance.
     * It follows whichever SmsDataSource the factory published last, so state keeps flowing after
     * a refresh swaps the source.
     */
    val stateLiveData: LiveData<LoadState>
        get() = sourceFactory.sourceLiveData.switchMap<SmsDataSource, LoadState>(
            SmsDataSource::state
        )

    /**
     * The list counts as empty when no PagedList has been emitted yet.
     */
    private fun isListEmpty(): Boolean = pagedList.value?.isEmpty() ?: true

    // =============================================================
    // Paging callbacks
    // =============================================================

    fun onStateChanged(state: LoadState?) {
        // EMPTY sends LoadMore and returns early, so no StateChanged follows it.
        if (state == LoadState.EMPTY) {
            viewState.handleEvent(SmsLogEvent.LoadMore)
            return
        }
        // LOADING counts as a first-page load only while nothing is shown; with rows present it
        // falls through to StateChanged(LOADING).
        if (isListEmpty() && state == LoadState.LOADING) {
            // still loading first page
            viewState.handleEvent(SmsLogEvent.Retry)
            return
        }

        when (state) {
            LoadState.MORE, LoadState.LOADED -> {

                // For MORE or LOADED the view gets Refresh first, then StateChanged if the flag
                // allows it.
                viewState.handleEvent(SmsLogEvent.Refresh)
            }
            else -> Unit
        }

        if (shouldShowState) {
            // A null state is reported as LOADED.
            viewState.handleEvent(SmsLogEvent.StateChanged(state ?: LoadState.LOADED))
        }
    }

    // =============================================================
    // Selection list
    // =============================================================

    fun toggleSelection(model: JournalSMS) {
        // contains relies on JournalSMS equality, so a second tap on an equal item removes it.
        if (!smsListLiveData.value!!.contains(model)) {
            SmsTextParser.addToList(smsListLiveData, model)
        } else {
            SmsTextParser.removeFromList(smsListLiveData, model)
        }
    }

    // =============================================================
    // View events
    // =============================================================

    fun showSmsDetail(model: JournalSMS) {
        // defaultCategoryId is queried from databaseRepository on each call, not cached.
        viewState.handleEvent(SmsLogEvent.JournalPositionChanged(model, defaultCategoryId))
    }

    fun showSms(model: JournalSMS) {
        viewState.handleEvent(SmsLogEvent.JournalClicked(model))
    }

    fun showAddSms() {
        viewState.handleEvent(SmsLogEvent.ExportRequested)
    }

    fun showShare(model: JournalSMS) {
        // templatesVersion is taken from the application object and passed on as the version code.
        val hbApp = context as HBApp
        val versionCode = hbApp.templatesVersion
        val versionName: String = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName!!
        } catch (e: PackageManager.NameNotFoundException) {
            // A failed package lookup is only logged, and the share event is still sent.
            e.printStackTrace()
            ""
        }
        viewState.handleEvent(SmsLogEvent.JournalEdited(model, buildSmsMessage(versionName, model), versionCode, versionName))
    }

    fun showDeleteDialog(journalSMS: JournalSMS) {
        viewState.handleEvent(SmsLogEvent.JournalSelected(journalSMS))
    }

    fun showTransfer(model: JournalSMS) {
        viewState.handleEvent(SmsLogEvent.JournalDeleted(model))
    }

    fun showFailure() {
        viewState.handleEvent(SmsLogEvent.Search)
    }

    fun showRetry() {
        viewState.handleEvent(SmsLogEvent.Dismiss)
    }

    fun showStart() {
        viewState.handleEvent(SmsLogEvent.SyncRequested)
    }

    fun showNothing() {
        viewState.handleEvent(SmsLogEvent.SelectAll)
    }

    fun hideDialog() {
        viewState.handleEvent(SmsLogEvent.ClearSelection)
    }

    // =============================================================
    // Utils
    // =============================================================

    fun showConfirm(listener: () -> Unit) {
        viewState.handleEvent(SmsLogEvent.ActionCallback(listener))
    }

    private fun buildSmsMessage(buildVersion: String, smsObj: JournalSMS): String {
        val sb = StringBuilder()
        // The message has the bank name, the SMS text put through a localized format string, the
        // current and system languages, a separator, the version line, the device name and the
        // Android version.
        sb.append(context.getText(StringIds.bankLabel)).append(' ').append(smsObj.bankName).append('\n')
        sb.append(context.getText(StringIds.smsTextLabel)).append('\n')
        sb.append(String.format(context.getText(StringIds.smsTextFormat).toString(), smsObj.smsText)).append("\n\n")

        sb.append(context.getText(StringIds.languageLabel)).append(": ")
            .append(currentLocale.displayLanguage).append('\n')
        sb.append(AppUtils.getDeviceName()).append(": ").append((context as HBApp).systemLocale.displayName).append("\n\n")
        sb.append("------------------------------------------------\n")
        // getTrialMode is read up to three times; a result of 6, 7 or 8 picks the alternate
        // version label.
        sb.append(context.getText(if (AppUtils.getTrialMode(context) == 6 || AppUtils.getTrialMode(context) == 7 || AppUtils.getTrialMode(context) == 8) StringIds.alternateVersionLabel else StringIds.versionLabel)).append(' ').append(buildVersion).append('\n')
        sb.append(AppUtils.getDeviceName()).append('\n')
        sb.append(AppUtils.getAndroidVersionInfo())

        return sb.toString()
    }

    private val defaultCategoryId: Int
        get() = databaseRepository.getCurrencyCount()

    private val currentLocale: Locale
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the first locale of the configuration list is used; older releases read
            // the single locale field.
            context.resources.configuration.locales[0]
        } else {
            context.resources.configuration.locale
        }

    fun loadOldSms() {
        // LOADING is shown before the import starts and does not depend on shouldShowState.
        viewState.handleEvent(SmsLogEvent.StateChanged(LoadState.LOADING))
        // The import runs on IO under importJob, and the result is handled on Main because paging
        // and viewState are touched there.
        CoroutineScope(Dispatchers.IO + importJob).launch {
            val savedCount = databaseRepositoryImpl.importOldSms(true)

            withContext(Dispatchers.Main) {
                if (savedCount > 0) {
                    // A positive count retries the current data source rather than replacing it;
                    // if no source exists yet, nothing reloads.
                    sourceFactory.sourceLiveData.value?.retry()
                } else {
                    // No more data
                    viewState.handleEvent(SmsLogEvent.StateChanged(LoadState.LOADED))
                    // Once an import finds nothing, later paging callbacks stop sending
                    // StateChanged until refreshSmsList resets the flag.
                    shouldShowState = false
                }
            }
        }
    }

    fun loadSMSEmpty() {
        // Unlike loadOldSms, this variant signals Retry first and, on success, rebuilds paging
        // through refreshState.
        viewState.handleEvent(SmsLogEvent.Retry)
        CoroutineScope(Dispatchers.IO + importJob).launch {
            val savedCount = databaseRepositoryImpl.importOldSms(true)

            withContext(Dispatchers.Main) {
                if (savedCount > 0) {
                    refreshState()
                } else {
                    // No more data
                    viewState.handleEvent(SmsLogEvent.LoadMore)
                    shouldShowState = false
                }
            }
        }
    }

    fun refreshState() {
        // Invalidating makes LivePagedListBuilder create a new source, and the selection is
        // cleared because its rows are about to reload. With no source yet, only the selection is
        // cleared.
        sourceFactory.sourceLiveData.value?.invalidate()
        SmsTextParser.clearList(smsListLiveData)
    }

    // =============================================================
    // Category helpers
    // =============================================================

    fun renameCard(newCategory: Int, name: String) {
        // Unlike assignCategory, this does not refresh the list.
        databaseRepository.insertCategory(newCategory, name, )
    }

    fun assignCategory(category: CategoryModel, journalItem: JournalSMS) {
        databaseRepository.saveMatch(category, journalItem)
        // The match is saved before the journal item is updated, and the list then reloads to show
        // both.
        smsRepository.updateJournalItem(journalItem)
        refreshState()
    }

    fun updateCategory(typeId: Int, name: String, level: Int) {
        databaseRepository.insertSubCategory(typeId, name, level, )
    }

    fun getCategories(typeId: Int):ArrayList<CategoryModel> {
        return databaseRepository.getRootCategories(typeId)
    }

    fun getCategoriesForSms(level: Int): ArrayList<CategoryModel> {
        return databaseRepository.getSubCategories(level)
    }

    fun getCategoryById(selectedType: Long): CategoryModel? {
        return databaseRepository.getCategoryById(selectedType)
    }

    fun setView(view: SmsListCallback) {
        this.view = view
    }

    fun clearAllMatches() {
        databaseRepository.deleteMatches()
        // Listeners are told before the reload starts.
        view?.onListCleared()
        refreshState()
    }

    fun restoreSelection() {
        // A null selection skips the deletion, but the callback and refresh still happen.
        smsListLiveData.value?.let { databaseRepository.deleteMatchesForSms(it) }
        view?.onListUpdated()
        refreshState()
    }

    fun saveSmsToCard(item: JournalSMS, typeId: Int, card: String) {
        databaseRepository.updateTypeJournalItem(item, typeId, card)
    }

    fun cancelLoading() {
        loadingSmsObserver.markError()
        databaseRepository.showAllSms()
    }

    fun assignSms(journalItem: JournalSMS) {
        viewState.handleEvent(SmsLogEvent.ExportRequested)
        smsRepository.updateJournalItem(journalItem)
        refreshState()
    }

    fun deleteSms(journalItem: JournalSMS) {
        databaseRepository.saveSmsTransaction(journalItem)
        refreshState()
    }

    fun refreshSmsList() {
        // The current selection, which may be null, goes to the repository before any check.
        databaseRepository.updateSmsDeletedState(smsListLiveData.value)
        viewState.handleEvent(SmsLogEvent.Back)
        val list = smsListLiveData.value
        if (list == null || list.isEmpty()) {

            // With no selection, paging restarts from page 1 through shared state on
            // SmsDataSource, and state events are enabled again.
            SmsDataSource.setCurrentPage(1)
            viewState.handleEvent(SmsLogEvent.LoadMore)
            shouldShowState = true
        }

        // The refresh runs on both branches, so the selection is always cleared here.
        refreshState()
    }

    /**
     * Cancelling importJob first means pending imports cannot run their Main-thread blocks after
     * the presenter is destroyed.
     */
    override fun onDestroy() {
        importJob.cancel()
        super.onDestroy()
    }
}
