/*
 * Shows receipt line items in a RecyclerView and diffs each submitted list on a background thread
 * with AsyncListDiffer, matching rows by id. Each row shows a 1-based number, the name, the sum as
 * currency, quantity×price when quantity isn't 1, and a category label. Rows whose sum is not
 * positive are dimmed and hide the category. Items passed to setHighlightItems make their category
 * blink on their next bind. Clicks reach the optional listener only for items with a positive
 * price.
 */
package com.midabex.newhomebuh.presentation.qrcode.receipt

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.midabex.homebuh.R
import com.midabex.newhomebuh.domain.models.qr.qrui.ReceiptItemUI

import app.common.DateUtils
import app.common.TimeFormatter
import app.common.ViewAnimations
import app.common.inflateView

import java.text.NumberFormat

class ReceiptAdapter(private val listener: OnItemClickListener? = null) :
    RecyclerView.Adapter<ReceiptAdapter.ItemViewHolder>() {
    /**
     * Items whose category label should blink on their next bind. ItemViewHolder.bind removes each
     * one after blinking, so a highlight plays once per call to setHighlightItems.
     */
    private val highlightItems = mutableListOf<ReceiptItemUI>()

    /**
     * Returns the list the differ last committed, which can lag behind the latest submitList until
     * the background diff finishes.
     */
    fun currentItems(): List<ReceiptItemUI> = differ.currentList

    fun setHighlightItems(dataList: List<ReceiptItemUI>) {
        highlightItems.clear()
        highlightItems.addAll(dataList)
        // Rebinds every visible row so highlighted rows blink at once; rows off screen blink when
        // they are next bound.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = differ.currentList[position]
        holder.bind(item, position, highlightItems, listener)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ItemViewHolder =
        ItemViewHolder(viewGroup.inflateView(R.layout.item_receipt, false))

    fun submitList(dataList: List<ReceiptItemUI>) {
        differ.submitList(dataList)
    }

    override fun getItemCount() = differ.currentList.size

    private val diffCallback = ItemDiffCallback()
    /**
     * Diffs on a background thread, then sends the resulting insert, remove, move and change
     * notifications to this adapter.
     */
    private val differ = AsyncListDiffer<ReceiptItemUI>(this, diffCallback)

    class ItemDiffCallback : DiffUtil.ItemCallback<ReceiptItemUI>() {
        // Full equality decides whether a row with the same id needs rebinding.
        override fun areContentsTheSame(oldItem: ReceiptItemUI, newItem: ReceiptItemUI): Boolean =
            oldItem == newItem

        // Rows are matched across lists by id alone, so an item whose other fields change keeps
        // its row and is updated as a change.
        override fun areItemsTheSame(oldItem: ReceiptItemUI, newItem: ReceiptItemUI): Boolean =
            oldItem.id == newItem.id
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Captured when the holder is created, before bind recolors anything, so a recycled holder
         * can restore the original colors for positive-sum items.
         */
        private val defaultNameColors = itemView.findViewById<TextView>(R.id.item_name).textColors

        fun bind(model: ReceiptItemUI, position: Int, highlightItems: MutableList<ReceiptItemUI>, listener: OnItemClickListener?) {
            itemView.apply {
                // Numbering is 1-based: adapter position 0 displays "1".
                findViewById<TextView>(R.id.item_position).text = (position + 1).toString()
                findViewById<TextView>(R.id.item_name).text = model.name
                findViewById<TextView>(R.id.item_sum).text = NumberFormat.getCurrencyInstance(DateUtils.getCurrentLocale()).format(model.sum)
                // A quantity of exactly 1.0 hides the count line; for example, 2.0 with price 50
                // shows "2.0×" followed by the formatted price.
                findViewById<TextView>(R.id.item_count).visibility = if(model.quantity == 1.0) View.GONE else View.VISIBLE
                findViewById<TextView>(R.id.item_count).text = "${model.quantity}×${TimeFormatter.formatTimeValue(model.price)}"
                // Items without a positive sum are dimmed and shown without a category
                if (model.sum <= 0) {
                    findViewById<TextView>(R.id.item_category).visibility = View.GONE
                    findViewById<TextView>(R.id.item_name).setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.receipt_item_disabled
                        ))
                    // Sets a bottom padding of 16 pixels while the category line is hidden. The
                    // else branch resets it to 0 because holders are reused.
                    findViewById<TextView>(R.id.item_name).setPadding(findViewById<TextView>(R.id.item_name).paddingStart,findViewById<TextView>(R.id.item_name).paddingTop, findViewById<TextView>(R.id.item_name).paddingEnd, 16)
                } else {
                    findViewById<TextView>(R.id.item_category).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.item_name).setTextColor(defaultNameColors)
                    findViewById<TextView>(R.id.item_name).setPadding(findViewById<TextView>(R.id.item_name).paddingStart,findViewById<TextView>(R.id.item_name).paddingTop, findViewById<TextView>(R.id.item_name).paddingEnd, 0)
                }
                // Both ids at -1 gives the unknown-category text. A subcategory id of -1 alone
                // shows only the category name. Otherwise the label reads category/subcategory,
                // e.g. "Food/Dairy".
                val category = when {
                    model.categoryId == -1 && model.subCategoryId == -1 -> context.getString(R.string.status_unknown_category)
                    model.subCategoryId == -1 -> model.category
                    else -> model.category + "/" + model.subCategory
                }
                findViewById<TextView>(R.id.item_category).text = category
                // The unknown-category label gets its own color, chosen by comparing the text
                // against the same string resource.
                findViewById<TextView>(R.id.item_category).setTextColor(
                    ContextCompat.getColor(
                        itemView.context, if (category != context.getString(
                            R.string.status_unknown_category
                        )
                        ) R.color.receipt_category else R.color.receipt_category_unknown
                    )
                )
                // Matching uses equality. Removing the model changes the adapter's shared list, so
                // a later rebind of this row does not blink again.
                if (highlightItems.contains(model)) {
                    val textView = findViewById<TextView>(R.id.item_category)
                    ViewAnimations.blink(textView)
                    highlightItems.remove(model)
                }
                    // Set on every bind so a recycled view's click refers to the current model.
                    // Items with a price of 0 or less ignore clicks.
                    itemView.setOnClickListener {
                        if (model.price > 0) {
                            listener?.onItemClick(model)
                        }
                    }
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(item: ReceiptItemUI)
    }
}
