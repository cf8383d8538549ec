/*
 * Feeds a RecyclerView with one fixed "add" row at position 0 followed by the accounts list, and
 * forwards clicks on either kind of row to an optional AccountPickerDelegate. setAccounts replaces
 * the whole list and redraws every row, and adapter positions map to list indexes with an offset
 * of one.
 */
package com.midabex.newhomebuh.presentation.customview.accountspinner

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.midabex.homebuh.R
import com.midabex.homebuh.util.AppUtils
import com.midabex.homebuh.util.DateFormats
import com.midabex.newhomebuh.domain.models.Account

/**
 * The delegate may be null, and clicks then do nothing because every call on it is null-safe.
 */
class AccountSpinnerAdapter(private var delegate: AccountPickerDelegate?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val accounts: ArrayList<Account> = arrayListOf()

    /**
     * Fills the delegate only when none is set yet, so a delegate given in the constructor or by
     * an earlier call is never replaced.
     */
    fun setDelegate(newDelegate: AccountPickerDelegate) {
        if (delegate == null) {
            delegate = newDelegate
        }
    }

    fun setAccounts(data: List<Account>) {
        this.accounts.clear()
        this.accounts.addAll(data)
        notifyDataSetChanged()
    }

    // The first row is the "add" item, accounts follow it
    override fun getItemCount(): Int {
        return accounts.size + 1
    }

    /**
     * Layout resource ids serve as view types, so onCreateViewHolder can inflate the viewType
     * value directly.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) R.layout.item_account_add else R.layout.item_account
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is FooterViewHolder -> {
                holder.itemView.setOnClickListener {
                    delegate?.onAddClick()
                }
            }
            is AccountViewHolder -> {
                // Positions are shifted by one for the add row, so position 3 shows accounts[2];
                // the click listener reads the list with the position captured at bind time.
                holder.bind(accounts[position - 1])
                holder.itemView.setOnClickListener {
                    delegate?.onAccountSelected(accounts[position - 1])
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than item_account gets the footer (add) holder.
        return if (viewType == R.layout.item_account) {
            val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            AccountViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            FooterViewHolder(view)
        }
    }

    class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    class AccountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(model: Account) {
            val view = itemView.findViewById<ImageView>(R.id.chtImage)
            view.setImageDrawable(
                ContextCompat.getDrawable(
                    itemView.context,
                    AppUtils.mapMenuId(DateFormats.toOldCode(model.image)).toInt()
                )
            )
            // The drawable is set first and then hidden when the image code is 0, so the text
            // shows without an icon.
            itemView.findViewById<ImageView>(R.id.chtImage).visibility =
                if (model.image == 0) View.GONE else View.VISIBLE
            itemView.findViewById<AppCompatTextView>(R.id.chtText).text = model.accountName
        }
    }

    interface AccountPickerDelegate {
        fun onAddClick()
        fun onAccountSelected(account: Account)
        fun onDismiss()
    }
}
