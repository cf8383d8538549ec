/*
 * Binds the footer row below the journal list to a load state. LOADING shows only the progress
 * bar, MORE shows only the load-more button, and any other state, or null, hides both. Tapping the
 * button calls onLoadMore on the listener passed at creation, or does nothing if that listener is
 * null.
 */
package com.midabex.newhomebuh.presentation.smslog.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.midabex.homebuh.LayoutIds
import com.midabex.homebuh.ResourceIds
import com.midabex.newhomebuh.presentation.smslog.s.LoadState

class LoadMoreViewHolder(
    view: View,
    private val listener: JournalAdapter.JournalAdapterListener?
) : RecyclerView.ViewHolder(view) {

    companion object LoadMoreViewHolderFactory {
        fun create(parent: ViewGroup, listener: JournalAdapter.JournalAdapterListener?): LoadMoreViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(LayoutIds.loadMoreItem, parent, false)
            return LoadMoreViewHolder(view, listener)
        }
    }

    /**
     * Every branch sets the visibility of both views, so a recycled footer never keeps a view from
     * its previous state.
     */
    fun bind(state: LoadState?) {
        when (state) {
            LoadState.LOADING -> {

                itemView.findViewById<Button>(ResourceIds.loadMoreButton).visibility = View.GONE
                itemView.findViewById<ProgressBar>(ResourceIds.loadMoreProgress).visibility = View.VISIBLE
            }
            LoadState.MORE -> {

                itemView.findViewById<Button>(ResourceIds.loadMoreButton).visibility = View.VISIBLE
                itemView.findViewById<ProgressBar>(ResourceIds.loadMoreProgress).visibility = View.GONE
            }
            else -> {
                itemView.findViewById<Button>(ResourceIds.loadMoreButton).visibility = View.GONE
                itemView.findViewById<ProgressBar>(ResourceIds.loadMoreProgress).visibility = View.GONE
            }
        }

        // The listener is reattached on every bind; the button is hidden except in MORE, so clicks
        // can only come in that state.
        itemView.findViewById<Button>(ResourceIds.loadMoreButton).setOnClickListener { onLoadMoreClick(it) }
    }

    private fun onLoadMoreClick(view: View) {
        listener?.onLoadMore()
    }
}
