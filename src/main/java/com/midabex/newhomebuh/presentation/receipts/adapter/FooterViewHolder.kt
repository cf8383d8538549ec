/*
 * Shows the paging footer row under the receipts: a load-more button or a progress indicator,
 * chosen from the adapter's LoadState. The adapter builds it through create and calls bind each
 * time the footer row is bound. Taps on the button go to the listener's onLoadMoreClick.
 */
package com.midabex.newhomebuh.presentation.receipts.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.midabex.homebuh.R
import com.midabex.newhomebuh.presentation.receipts.paging.LoadState

class FooterViewHolder(
    view: View, 
    private val listener: ReceiptAdapter.ReceiptActionListener?
) : RecyclerView.ViewHolder(view) {

    /**
     * Its signature matches View.OnClickListener, so bind can pass it as a method reference; with
     * a null listener a tap does nothing.
     */
    private fun onButtonClick(view: View) {
        listener?.onLoadMoreClick()
    }

    fun bind(state: LoadState) {
        when (state) {
            // LOADING swaps the button for the spinner, and MORE does the reverse.
            LoadState.LOADING -> {
                itemView.findViewById<View>(R.id.btn_load_more).visibility = View.GONE
                itemView.findViewById<View>(R.id.progress_load_more).visibility = View.VISIBLE
            }
            LoadState.MORE -> {
                itemView.findViewById<View>(R.id.btn_load_more).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.progress_load_more).visibility = View.GONE
            }
            else -> {
                // LOADED, FAILED and EMPTY hide both views, leaving the row blank.
                itemView.findViewById<View>(R.id.btn_load_more).visibility = View.GONE
                itemView.findViewById<View>(R.id.progress_load_more).visibility = View.GONE
            }
        }
        // Setting the listener on every bind replaces the one from the previous bind instead of
        // stacking another.
        itemView.findViewById<View>(R.id.btn_load_more).setOnClickListener(this::onButtonClick)
    }

    companion object {
        /**
         * Inflating with attachToRoot false leaves RecyclerView to add the view itself.
         */
        fun create(parent: ViewGroup, listener: ReceiptAdapter.ReceiptActionListener?): FooterViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_listitem_footer_paging, parent, false)
            return FooterViewHolder(view, listener)
        }
    }
}
