/*
 * Binds one journal entry into a list row. Checkbox visibility follows the activity's action-mode
 * flag, and the row highlight and checkbox state follow membership in the adapter's shared
 * selection list. The text views get the trimmed SMS text, the bank name, a date and a status
 * label. Row click, checkbox click and long click all go to the listener given at creation; if
 * that listener is null they do nothing.
 */
package com.midabex.newhomebuh.presentation.smslog.adapter

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.common.SmsConfig
import com.midabex.homebuh.AttrIds
import com.midabex.homebuh.ColorIds
import com.midabex.homebuh.LayoutIds
import com.midabex.homebuh.ResourceIds
import com.midabex.homebuh.StringIds
import com.midabex.newhomebuh.domain.models.sms.JournalSMS
import com.midabex.newhomebuh.presentation.smslog.SmsLogActivity
import org.joda.time.DateTime

class JournalViewHolder(
    view: View,
    private val listener: JournalAdapter.JournalAdapterListener?
) : RecyclerView.ViewHolder(view) {

    companion object JournalViewHolderFactory {
        fun create(parent: ViewGroup, listener: JournalAdapter.JournalAdapterListener?): JournalViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(LayoutIds.journalItem, parent, false)
            return JournalViewHolder(view, listener)
        }
    }

    fun bind(item: JournalSMS) {
        // The flag is read on every bind, so a row changes checkbox visibility only when it is
        // rebound after the mode changes.
        val isActionMode = SmsLogActivity.isActionModeActive()
        if (isActionMode) {
            itemView.findViewById<CheckBox>(ResourceIds.journalCheckBox).visibility = View.VISIBLE
        } else {
            itemView.findViewById<CheckBox>(ResourceIds.journalCheckBox).visibility = View.GONE
        }

        // Listeners are set on each bind so that a recycled view reports the item it currently
        // shows.
        itemView.findViewById<CheckBox>(ResourceIds.journalCheckBox).setOnClickListener { onCheckBoxClick(item, it) }
        val backgroundValue = TypedValue()
        val selectedValue = TypedValue()
        // With resolveRefs true the attribute's final value lands in data, which is used as a
        // color; the background comes from the theme's window background and the highlight from
        // AttrIds.attrId.
        itemView.context.theme.resolveAttribute(android.R.attr.windowBackground, backgroundValue, true)
        itemView.context.theme.resolveAttribute(AttrIds.attrId, selectedValue, true)
        // Membership uses JournalSMS equality, not identity, so an equal entry from a new page
        // still shows as selected.
        if (JournalAdapter.getItems().contains(item)) {
            itemView.findViewById<LinearLayout>(ResourceIds.journalLayout).setBackgroundColor(selectedValue.data)
            itemView.findViewById<CheckBox>(ResourceIds.journalCheckBox).isChecked = true
        } else {
            itemView.findViewById<LinearLayout>(ResourceIds.journalLayout).setBackgroundColor(backgroundValue.data)
            itemView.findViewById<CheckBox>(ResourceIds.journalCheckBox).isChecked = false
        }
        // The status color is reset first because views are recycled and only statuses 1 and 10
        // set their own color below.
        itemView.findViewById<TextView>(ResourceIds.journalStatus).setTextColor(
            ContextCompat.getColor(itemView.context, ColorIds.smsStatusDefault)
        )
        itemView.findViewById<TextView>(ResourceIds.journalSmsText).text = item.smsText.trim()
        if (item.bankName.isEmpty()) {
            // An empty bank name shows a placeholder string instead of a blank field.
            itemView.findViewById<TextView>(ResourceIds.journalBankName).setText(StringIds.bankNotDefined)
        } else {
            itemView.findViewById<TextView>(ResourceIds.journalBankName).text = item.bankName
        }
        // dateLong is treated as epoch milliseconds in the default time zone.
        val date:DateTime = DateTime(item.dateLong)
        val today = DateTime.now()
        // Uses the short format (no year) for dates in the current year, and the long format otherwise.
        itemView.findViewById<TextView>(ResourceIds.journalDate).text =
            if (date.year == today.year) SmsConfig.shortDateFormat.format(
                date.millis
            ) else SmsConfig.longDateFormat.format(date.millis)
        when (item.smsStatus) {
            0 -> itemView.findViewById<TextView>(ResourceIds.journalStatus).setText(StringIds.smsStatus0)
            1 -> {
                itemView.findViewById<TextView>(ResourceIds.journalStatus).setText(StringIds.smsStatus1)
                itemView.findViewById<TextView>(ResourceIds.journalStatus).setTextColor(
                    ContextCompat.getColor(itemView.context, ColorIds.smsStatus1)
                )
            }
            6 -> itemView.findViewById<TextView>(ResourceIds.journalStatus).setText(StringIds.smsStatus6)
            7 -> itemView.findViewById<TextView>(ResourceIds.journalStatus).setText(StringIds.smsStatus7)
            9 -> itemView.findViewById<TextView>(ResourceIds.journalStatus).setText(StringIds.smsStatus9)
            2 -> itemView.findViewById<TextView>(ResourceIds.journalStatus).setText(StringIds.smsStatus2)
            3 -> itemView.findViewById<TextView>(ResourceIds.journalStatus).setText(StringIds.smsStatus3)
            4 -> itemView.findViewById<TextView>(ResourceIds.journalStatus).setText(StringIds.smsStatus4)
            5 -> itemView.findViewById<TextView>(ResourceIds.journalStatus).setText(StringIds.smsStatus5)
            // Status 10 shows its label and the entry's category on a second line.
            10 -> {
                itemView.findViewById<TextView>(ResourceIds.journalStatus).text =
                    itemView.context.getString(StringIds.smsStatus10) + "\n" + item.category
                itemView.findViewById<TextView>(ResourceIds.journalStatus).setTextColor(
                    ContextCompat.getColor(itemView.context, ColorIds.smsStatus10)
                )
            }
        }

        itemView.setOnClickListener { onRowClick(item, it) }
        itemView.setOnLongClickListener { onRowLongClick(item, it) }
    }

    private fun onCheckBoxClick(item: JournalSMS, view: View) {
        listener?.onItemClick(item)
    }

    private fun onRowClick(item: JournalSMS, view: View) {
        listener?.onItemClick(item)
    }

    /**
     * Returns true whatever the listener answers, so the long press is always consumed and no
     * click follows it.
     */
    private fun onRowLongClick(item: JournalSMS, view: View): Boolean {
        listener?.onItemLongClick(item)
        return true
    }
}
