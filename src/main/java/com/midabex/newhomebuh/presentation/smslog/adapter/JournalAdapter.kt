/*
 * Shows a paged list of journal entries plus one trailing footer row, which exists only while the
 * list is non-empty and the load state is LOADING or MORE. setLoadState checks whether the footer
 * exists before and after a state change, then sends the matching insert, remove or change
 * notification. The selected entries live in the companion object, so every adapter instance
 * shares them and JournalViewHolder reads them when binding. submitItems replaces that list and
 * redraws all rows.
 */
package com.midabex.newhomebuh.presentation.smslog.adapter

import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.midabex.newhomebuh.domain.models.sms.JournalSMS
import com.midabex.newhomebuh.presentation.smslog.s.LoadState

class JournalAdapter : PagedListAdapter<JournalSMS, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

    companion object JournalAdapterCompanion {

        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<JournalSMS>() {
            override fun areItemsTheSame(oldItem: JournalSMS, newItem: JournalSMS): Boolean {
                return oldItem == newItem
            }

            override fun areContentsTheSame(oldItem: JournalSMS, newItem: JournalSMS): Boolean {
                return oldItem._id == newItem._id
            }
        }

        // selected journal entries, shared with the view holders
        private var items = arrayListOf<JournalSMS>()

        fun getItems(): ArrayList<JournalSMS>{
            return items
        }
    }

    interface JournalAdapterListener {
        fun onLoadMore()

        fun onItemLongClick(item: JournalSMS): Boolean

        fun onItemClick(item: JournalSMS)
    }

    /**
     * Starts as LOADING, so the footer appears as soon as the first page holds at least one entry.
     */
    private var loadState: LoadState = LoadState.LOADING

    private var listener: JournalAdapterListener? = null

    /**
     * An empty list never gets a footer, even while loading.
     */
    private fun shouldShowFooter(): Boolean {
        return super.getItemCount() != 0 && (loadState == LoadState.LOADING || loadState == LoadState.MORE)
    }

    fun setListener(delegate: JournalAdapterListener) {
        listener = delegate
    }

    override fun getItemCount(): Int {
        return super.getItemCount() + if (shouldShowFooter()) 1 else 0
    }

    // 1 - journal item, 2 - load-more footer
    override fun getItemViewType(position: Int): Int {
        return if (position < super.getItemCount()) 1 else 2
    }

    fun submitItems(data: ArrayList<JournalSMS>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    fun setLoadState(state: LoadState) {
        val previousState: LoadState = this.loadState
        val hadFooter = shouldShowFooter()
        this.loadState = state
        val hasFooter = shouldShowFooter()
        if (hadFooter != hasFooter) {
            if (hadFooter) {
                // The footer sits right after the paged items, so the paged count is its index;
                // with 20 entries, moving from LOADING to a state other than LOADING or MORE
                // removes position 20.
                notifyItemRemoved(super.getItemCount())
            } else {
                notifyItemInserted(super.getItemCount())
            }
        } else if (hasFooter && previousState != state) {
            // The footer stays but its content differs, e.g. LOADING to MORE with 20 entries
            // rebinds position 20.
            notifyItemChanged(itemCount - 1)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Holders keep the listener passed here, so setListener must run before holders are
            // created; holders created earlier keep a null listener and ignore clicks.
            1 -> JournalViewHolder.create(parent, listener)
            2 -> LoadMoreViewHolder.create(parent, listener)
            else -> throw  IllegalArgumentException("unknown view type")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == 1) {
            val holder1: JournalViewHolder = holder as JournalViewHolder
            holder1.bind(getItem(position) as JournalSMS)
        } else {
            val holder2: LoadMoreViewHolder = holder as LoadMoreViewHolder
            holder2.bind(loadState)
        }
    }
}
