/*
 * Holds the receipt being edited and saves it either as one expense under a single category or as
 * one entry per line item. loadReceipt must run first. It cleans item names, stores the receipt,
 * QR code and API, builds itemsLiveData by resolving each item's saved category match, and
 * switches to multi-item mode. Per-item category edits go through selectItem and then
 * saveItemCategory, which stores a name-to-category match and remaps every item. UI events flow
 * through itemStateLiveData: ItemPicked for validation errors, Cleared before saving, and
 * Dismissed posted once the IO write finishes.
 */
package com.midabex.newhomebuh.presentation.qrcode.receipt

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.midabex.homebuh.R
import com.midabex.newhomebuh.data.repository.DatabaseRepository
import com.midabex.newhomebuh.domain.models.Account
import com.midabex.newhomebuh.domain.models.CategoryModel
import com.midabex.newhomebuh.domain.models.qr.qrapi.QRAPI
import com.midabex.newhomebuh.domain.models.qr.qrui.Receipt
import com.midabex.newhomebuh.domain.models.qr.qrui.ReceiptItemUI

import app.receipt.mapping.ReceiptMapper
import app.ui.base.BaseViewModel
import app.ui.base.state.ItemState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.joda.time.DateTime

class ReceiptEditViewModel(
    private val databaseRepository: DatabaseRepository,
    private val holder: ReceiptPreferences
) : BaseViewModel<ItemState>() {
    /**
     * Stays null until loadReceipt sets it to false; saveReceipt treats null like false and takes
     * the multi-item path.
     */
    val singleModeLiveData = MutableLiveData<Boolean>()
    val categoryLiveData = MutableLiveData<CategoryModel?>()
    val itemsLiveData = MutableLiveData<List<ReceiptItemUI>?>()
    val accountLiveData = MutableLiveData<Account?>()
    val itemStateLiveData = MutableLiveData<ItemState?>()
    /**
     * Set only by loadReceipt. Without a receipt, saveItemCategory does not remap items and
     * saveReceiptSingle writes nothing.
     */
    private var receipt: Receipt? = null
    /**
     * Set by selectItem, then used and cleared by saveItemCategory.
     */
    private var selectedItem: ReceiptItemUI? = null
    private var qrAPI: QRAPI? = null
    private var qrCode: String? = null

    fun getAddNameExpenseToNote() = holder.isAddNameExpenseToNote()

    fun hasRubCurrency() = databaseRepository.hasRubCurrency()

    fun addCategory(mPid: Int, name: String) {
        databaseRepository.insertCategory(mPid, name)
    }

    fun addSubCategory(categoryId: Int, name: String, position: Int) {
        databaseRepository.insertSubCategory(categoryId, name, position)
    }

    private fun saveQr() {
        // Runs in its own coroutine, so it is not ordered with the expense write launched right
        // after it.
        viewModelScope.launch {
            databaseRepository.saveQrCode(qrCode, qrAPI)
        }
    }

    private fun saveReceiptMulti(account: Account) {
        itemsLiveData.value?.let { items ->
            for (item in items) {
                // Only positive-sum items need a category. The first one without a category stops
                // the save with an error, and nothing is written.
                if (item.categoryId == -1 && item.sum > 0) {
                   itemStateLiveData.value = ItemState.ItemPicked(message = R.string.error_select_category)
                    return
                }
            }
            itemStateLiveData.value = ItemState.Cleared
            saveQr()
            viewModelScope.launch(Dispatchers.IO) {
                // Falls back to the current time when no receipt is loaded or its dateTime is
                // null.
                val timeMillis = receipt?.dateTime ?: DateTime.now().millis
                databaseRepository.saveReceiptItems(items, account, timeMillis, qrCode,
                    holder.isAddNameExpenseToNote()
                )
                // Uses postValue because this runs on an IO thread, where LiveData.setValue would
                // throw.
                itemStateLiveData.postValue(ItemState.Dismissed)
            }
        }
    }

    private fun saveReceiptSingle(account: Account) {
        if (categoryLiveData.value == null) {
            itemStateLiveData.value = ItemState.ItemPicked(message = R.string.error_select_category)
            return
        }
        itemStateLiveData.value = ItemState.Cleared
        saveQr()
        viewModelScope.launch(Dispatchers.IO) {
            // With no receipt loaded, nothing is written, but the screen still gets Dismissed.
            receipt?.let {
                // Links the seller name to the chosen category; loadReceipt later uses this link
                // as the default category.
                databaseRepository.saveQrMatch(categoryLiveData.value, it.user)
                databaseRepository.saveExpenses(categoryLiveData.value,
                    it, account, qrCode)
            }
            itemStateLiveData.postValue(ItemState.Dismissed)
        }
    }

    private fun mapReceiptItems(receipt: Receipt) {
        val receiptItems = mutableListOf<ReceiptItemUI>()
        receipt.items.forEach { item ->
            val qrMatch = databaseRepository.findQrMatchByDescription(item.name)
            if (qrMatch == null)
                receiptItems.add(ReceiptMapper.toReceiptItemUI(item, null, null))
            else {
                var subCategory = databaseRepository.getCategoryById(qrMatch.subCategoryId)
                var category: CategoryModel? = null
                if (subCategory != null) {
                    // A match on a root category has no subcategory
                    if (subCategory.parent == 0) {
                        category = subCategory
                        subCategory = null
                    } else {
                        // Otherwise the match names a subcategory, and its parent id gives the
                        // category.
                        category = databaseRepository.getCategoryById(
                            subCategory.parent.toLong()
                        )
                    }
                }
                receiptItems.add(ReceiptMapper.toReceiptItemUI(item, category, subCategory))
            }
        }
        // Uses setValue, so this must run on the main thread.
        itemsLiveData.value = receiptItems
    }

    fun saveReceipt(account: Account?, category: CategoryModel?) {
        // Stored before validation, so the selection survives a missing-account error.
        categoryLiveData.value = category
        when {
            account == null -> itemStateLiveData.value = ItemState.ItemPicked(message = R.string.error_select_account)
            singleModeLiveData.value == true -> saveReceiptSingle(account)
            else -> saveReceiptMulti(account)
        }
    }

    fun getRootCategories(type: Int) = databaseRepository.getRootCategories(type)

    fun getCategoryById(categoryId: Long) = databaseRepository.getCategoryById(categoryId)

    fun getSubCategories(parentId: Int) = databaseRepository.getSubCategories(parentId)

    fun setAddNameExpenseToNote(isChecked: Boolean) {
        holder.setAddNameExpenseToNote(isChecked)
    }

    fun selectCategory(category: CategoryModel?) {
        categoryLiveData.value = category
    }

    fun loadReceipt(receipt: Receipt, qrCode: String?, qrAPI: QRAPI) {
        receipt.items.forEach {
            // Strip a numbered prefix such as "12:" or "3*:" from the item name
            val regex = Regex("^\\d+\\**:[^:].+$")
            if (regex.matches(it.name)) {
                // For example, "12:Milk 1L" becomes "Milk 1L". Names change in place before
                // mapping, so match lookups use the stripped name. "12::x" is left as is because a
                // colon cannot directly follow the first one.
                it.name = it.name.substringAfter(":").trim()
            }
        }
        this@ReceiptEditViewModel.receipt = receipt
        this@ReceiptEditViewModel.qrCode = qrCode
        this@ReceiptEditViewModel.qrAPI = qrAPI
        state.value = ItemState.ReceiptShown(receipt)
        mapReceiptItems(receipt)
        singleModeLiveData.value = false
        // Keeps a category that is already chosen. Otherwise the seller name's saved match
        // supplies the default, or null if there is none.
        if (categoryLiveData.value == null){
            val qrMatch = databaseRepository.findQrMatchByDescription(receipt.user)
            categoryLiveData.value = if (qrMatch != null) databaseRepository.getCategoryById(qrMatch.subCategoryId) else null
        }
    }

    fun setSingleMode(isSingle: Boolean) {
        singleModeLiveData.value = isSingle
    }

    fun selectItem(item: ReceiptItemUI) {
        selectedItem = item
        // Uses the subcategory id when a subcategory name is set, the category id when only the
        // category name is set, and null when both names are empty.
        val category =
            when {
                item.subCategory.isEmpty() && item.category.isEmpty() -> null
                item.subCategory.isEmpty() -> databaseRepository.getCategoryById(
                    item.categoryId.toLong()
                )
                else -> databaseRepository.getCategoryById(
                    item.subCategoryId.toLong()
                )
            }
        itemStateLiveData.value = ItemState.CategorySelected(category)
    }

    fun saveItemCategory(model: CategoryModel?) {
        // Does nothing without a prior selectItem.
        selectedItem?.let { receiptItemUI ->
            databaseRepository.saveQrMatch(model, receiptItemUI.name)
            selectedItem = null
            receipt?.let{
                // Rebuilding from the receipt applies the new match to every item with the same
                // name, not only the selected one.
                mapReceiptItems(it)
                itemStateLiveData.value = ItemState.Initial
            }
        }
    }

    fun resetState() {
        itemStateLiveData.value = ItemState.Initial
    }

    fun loadItemsForSelection() {
        // Throws if called before loadReceipt or setSingleMode has set the mode.
        val singleMode = singleModeLiveData.value!!
        val selectedItems =
            if (!singleMode) {
                val selectedItems = mutableListOf<ReceiptItemUI>()
                itemsLiveData.value!!.forEach {
                    if (it.categoryId == -1 && it.sum > 0)
                        selectedItems.add(
                            it
                        )
                }
                selectedItems
            } else null
        itemStateLiveData.value = ItemState.ItemsLoaded(selectedItems)
        // Observers that are already active receive ItemsLoaded first. Resetting to null right
        // after means an observer that subscribes later does not receive it again.
        itemStateLiveData.value = null
    }
}
