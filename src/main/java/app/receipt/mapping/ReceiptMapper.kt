/*
 * Converts a QRAPI response into the Receipt model. It also pairs a ReceiptItem with optional
 * categories to make a ReceiptItemUI. Missing user text and missing categories become empty
 * strings or -1 instead of null.
 */
package app.receipt.mapping

import com.midabex.newhomebuh.domain.models.CategoryModel
import com.midabex.newhomebuh.domain.models.qr.qrapi.QRAPI
import com.midabex.newhomebuh.domain.models.qr.qrui.Receipt
import com.midabex.newhomebuh.domain.models.qr.qrui.ReceiptItem
import com.midabex.newhomebuh.domain.models.qr.qrui.ReceiptItemUI

object ReceiptMapper {
    fun toReceipt(qr: QRAPI): Receipt {
        val dateTime = qr.dateTime
        val user = qr.user
        val userInn = qr.userInn
        val totalSum = qr.totalSum

        // A value shorter than 13 digits is in seconds, convert it to milliseconds
        val date = if (dateTime.toString().length >= 13) {
            dateTime
        } else {
            // For example, 1600000000 has 10 digits and becomes 1600000000000, while any 13-digit
            // value passes through unchanged.
            dateTime * 1000
        }

        // Item ids are list positions 0 to n-1 in the order the items arrive, so they are unique
        // only within one receipt.
        val items = qr.items.mapIndexed { index, item ->
            ReceiptItem(
                id = index,
                name = item.name,
                price = item.price,
                quantity = item.quantity,
                sum = item.sum
            )
        }

        return Receipt(
            dateTime = date,
            items = items,
            sum = totalSum,
            user = user ?: "",
            userInn = userInn ?: ""
        )
    }

    /**
     * category fills the category fields and group fills the subCategory fields. Either one may be
     * null on its own.
     */
    fun toReceiptItemUI(receipt: ReceiptItem, category: CategoryModel?, group: CategoryModel?): ReceiptItemUI {
        return ReceiptItemUI(
            id = receipt.id,
            name = receipt.name,
            price = receipt.price,
            quantity = receipt.quantity,
            sum = receipt.sum,
            category = category?.category ?: "",
            subCategory = group?.category ?: "",
            categoryId = category?.id ?: -1,
            subCategoryId = group?.id ?: -1
        )
    }
}
