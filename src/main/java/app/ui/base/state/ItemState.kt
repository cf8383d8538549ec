/*
 * States for a receipt-item screen. ItemsLoaded and CategorySelected accept null payloads, so
 * render must handle null. ItemPicked carries an Int, and Initial, Dismissed and Cleared carry
 * nothing.
 */
package app.ui.base.state

import com.midabex.newhomebuh.domain.models.CategoryModel
import com.midabex.newhomebuh.domain.models.qr.qrui.Receipt
import com.midabex.newhomebuh.domain.models.qr.qrui.ReceiptItemUI

sealed class ItemState : UiState {
    object Initial : ItemState()
    class ItemsLoaded(val items: List<ReceiptItemUI>?) : ItemState()
    class CategorySelected(val category: CategoryModel?) : ItemState()
    class ReceiptShown(val receipt: Receipt) : ItemState()
    class ItemPicked(val message: Int) : ItemState()
    object Dismissed : ItemState()
    object Cleared : ItemState()
}
