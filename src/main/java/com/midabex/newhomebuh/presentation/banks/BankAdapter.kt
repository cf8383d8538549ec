/*
 * Shows a list of bank names in a RecyclerView, one text row per name. Each new list goes through
 * an AsyncListDiffer, which compares it with the shown list by plain string equality and tells the
 * adapter which rows changed. The item count and every bound row are read from the differ's
 * current list.
 */
package com.midabex.newhomebuh.presentation.banks

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.common.inflateView
import com.midabex.homebuh.R

class BankAdapter : RecyclerView.Adapter<BankAdapter.BankViewHolder>() {

    private val diffCallback = BankDiffCallback()
    /**
     * Passing this adapter lets the differ send row change notifications straight to it once a
     * diff is done.
     */
    private val differ = AsyncListDiffer(this, diffCallback)

    fun submitList(dataList: List<String>) {
        differ.submitList(dataList)
    }

    override fun getItemCount(): Int = differ.currentList.size

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): BankViewHolder =
        BankViewHolder(viewGroup.inflateView(R.layout.item_bank))

    override fun onBindViewHolder(holder: BankViewHolder, position: Int) =
        holder.bind(differ.currentList[position])

    class BankViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(model: String) {
            itemView.findViewById<TextView>(R.id.textView).text = model
        }
    }

    class BankDiffCallback : DiffUtil.ItemCallback<String>() {
        override fun areItemsTheSame(oldItem: String, newItem: String) = oldItem == newItem
        override fun areContentsTheSame(oldItem: String, newItem: String) = oldItem == newItem
    }
}
