/*
 * Feeds a RecyclerView with paged receipts plus one extra footer row after the last receipt, drawn
 * from the current LoadState. Positions below the paged count are receipts (view type 1), and the
 * one extra position is the footer (view type 2). setLoadState and onCurrentListChanged compare
 * footer visibility before and after a change and send the matching insert, remove or change
 * notice, so RecyclerView's row count keeps matching getItemCount. The companion receipts list
 * holds the receipts that ReceiptViewHolder draws as selected.
 */
package com.midabex.newhomebuh.presentation.receipts.adapter

import android.view.ViewGroup
import androidx.paging.PagedList
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.midabex.newhomebuh.domain.models.qr.QRCodeModel
import com.midabex.newhomebuh.presentation.receipts.paging.LoadState

class ReceiptAdapter : PagedListAdapter<QRCodeModel, RecyclerView.ViewHolder>(diffCallback) {

    /**
     * Row and checkbox taps reach onReceiptClick, long presses reach onReceiptLongClick, and the
     * footer button reaches onLoadMoreClick.
     */
    interface ReceiptActionListener {
        fun onReceiptClick(receipt: QRCodeModel)
        fun onReceiptLongClick(item: QRCodeModel)
        fun onLoadMoreClick()
    }

    /**
     * Each view holder gets this listener when it is created, so holders built before setListener
     * keep the earlier value.
     */
    private var listener: ReceiptActionListener? = null
    /**
     * Starting at LOADING shows a spinner footer as soon as the first receipts arrive.
     */
    private var loadState = LoadState.LOADING

    fun setListener(delegate: ReceiptActionListener) {
        this.listener = delegate
    }

    /**
     * For example, 0 receipts in LOADING gives false, 15 receipts in MORE gives true, and 15
     * receipts in LOADED gives false.
     */
    private fun shouldShowFooter(): Boolean {
        return if (super.getItemCount() == 0) {
            false
        } else if (loadState == LoadState.LOADING || loadState == LoadState.MORE) {
            true
        } else {
            false
        }
    }

    override fun getItemCount(): Int {
        // For example, 15 receipts in MORE give 16 positions, with the footer at position 15.
        return super.getItemCount() + (if (shouldShowFooter()) 1 else 0)
    }

    // view type 1 is a receipt row, 2 is the paging footer
    override fun getItemViewType(position: Int): Int {
        // super.getItemCount counts only paged receipts, so with 15 receipts positions 0 to 14
        // return 1 and position 15 returns 2.
        return if (position < super.getItemCount()) {
            1
        } else {
            2
        }
    }

    /**
     * Replaces the shared selection list and redraws every row, since any row's checked look may
     * change.
     */
    fun setReceipts(receiptList: java.util.ArrayList<QRCodeModel>) {
        receipts.clear()
        receipts.addAll(receiptList)
        notifyDataSetChanged()
    }

    fun setLoadState(state: LoadState) {
        val prevState = loadState
        // Visibility is taken under the old state and then under the new one, so the right notice
        // can be chosen.
        val wasShowingFooter = shouldShowFooter()
        loadState = state
        val isShowingFooter = shouldShowFooter()
        // now check loading status and update as needed
        if (wasShowingFooter != isShowingFooter) {
            // The footer sits at the index equal to the receipt count, for example 15, whether it
            // is removed or inserted.
            if (wasShowingFooter) {
                // remove footer view
                notifyItemRemoved(super.getItemCount())
            } else {
                // add footer view
                notifyItemInserted(super.getItemCount())
            }
        } else if (isShowingFooter && prevState != state) {
            // update footer view
            notifyItemChanged(itemCount - 1)
        }
    }

    /**
     * The footer shows only beside receipts, so a list that empties or fills takes it away or
     * brings it in; the list's own change notifications do not cover that row.
     */
    override fun onCurrentListChanged(previousList: PagedList<QRCodeModel>?, currentList: PagedList<QRCodeModel>?) {
        // shouldShowFooter already reads the new list, so the old visibility is rebuilt from
        // previousList's size with the same state test.
        val hadFooter = (previousList?.size ?: 0) > 0 && (loadState == LoadState.LOADING || loadState == LoadState.MORE)
        if (hadFooter && !shouldShowFooter()) notifyItemRemoved(super.getItemCount())
        else if (!hadFooter && shouldShowFooter()) notifyItemInserted(super.getItemCount())
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts depend on onCreateViewHolder having built the holder type that getItemViewType
        // reports for this position.
        return if (getItemViewType(position) == 1) {
            (holder as ReceiptViewHolder).bind(getItem(position) as QRCodeModel)
        } else {
            (holder as FooterViewHolder).bind(loadState)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> ReceiptViewHolder.create(parent, listener)
            // getItemViewType only produces 1 and 2, so the throwing branch is reached only by
            // another type.
            2 -> FooterViewHolder.create(parent, listener)
            else -> throw IllegalArgumentException("Unknown view type")
        }
    }

    companion object {
        /**
         * Because it lives in the companion, one list is shared by every adapter instance and read
         * directly by ReceiptViewHolder.
         */
        val receipts: ArrayList<QRCodeModel> = ArrayList()
        private val diffCallback: DiffUtil.ItemCallback<QRCodeModel> = object : DiffUtil.ItemCallback<QRCodeModel>() {
            // Matching ids mark the same receipt, and full equality decides whether its row needs
            // rebinding.
            override fun areItemsTheSame(oldItem: QRCodeModel, newItem: QRCodeModel): Boolean = oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: QRCodeModel, newItem: QRCodeModel): Boolean = oldItem == newItem
        }
    }
}
