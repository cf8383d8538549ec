/*
 * Shows receipt line items in a RecyclerView. submitItems hands the list to ListAdapter, which
 * diffs it with ReceiptDiffCallback and binds each row through ReceiptViewHolder, highlighting the
 * row whose one-based number equals lastIndex.
 */
package com.midabex.newhomebuh.presentation.qrcode.viewreceipt

import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

import com.midabex.newhomebuh.domain.models.qr.qrui.ReceiptItem

class ReceiptAdapter(private val lastIndex: Int
) : ListAdapter<ReceiptItem, ReceiptViewHolder>(ReceiptDiffCallback()) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ReceiptViewHolder = ReceiptViewHolder.Companion.create(parent)

    override fun onBindViewHolder(
        holder: ReceiptViewHolder,
        position: Int
    ) = holder.bind(
        item = getItem(position),
        index = position,
        isLast = position + 1 == lastIndex
    )

    fun submitItems(items: List<ReceiptItem>) {
        submitList(items)
    }

    // DiffUtil logic
    class ReceiptDiffCallback : DiffUtil.ItemCallback<ReceiptItem>() {
        override fun areItemsTheSame(
            oldItem: ReceiptItem,
            newItem: ReceiptItem
        ): Boolean = oldItem.id == newItem.id

        override fun areContentsTheSame(
            oldItem: ReceiptItem,
            newItem: ReceiptItem
        ): Boolean = oldItem == newItem
    }
}
