/*
 * Draws one receipt row with its user, date and currency total, plus a checkbox and highlight that
 * show selection. bind reads selection mode from ReceiptListActivity and selection membership from
 * ReceiptAdapter.receipts, so rows change only when those change and the adapter rebinds. Taps on
 * the row or checkbox report onReceiptClick, and a long press reports onReceiptLongClick, leaving
 * all selection handling to the listener.
 */
package com.midabex.newhomebuh.presentation.receipts.adapter

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.DateUtils
import com.midabex.homebuh.HBApp
import com.midabex.homebuh.R
import com.midabex.newhomebuh.domain.models.qr.QRCodeModel
import com.midabex.newhomebuh.presentation.receipts.ReceiptListActivity
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.TimeZone

class ReceiptViewHolder(
    view: View,
    private val listener: ReceiptAdapter.ReceiptActionListener?
) : RecyclerView.ViewHolder(view) {

    fun bind(receipt: QRCodeModel) {
        val qr = receipt.qrJson

        // The checkbox is visible only while selection mode is on.
        if (ReceiptListActivity.isSelectionMode()) {
            itemView.findViewById<CheckBox>(R.id.checkBox).visibility = View.VISIBLE
        } else {
            itemView.findViewById<CheckBox>(R.id.checkBox).visibility = View.GONE
        }

        // Both theme values are resolved on every bind: windowBackground for plain rows and
        // colorControlActivated for selected ones.
        val background = TypedValue()
        val selected = TypedValue()
        itemView.context.theme.resolveAttribute(
            android.R.attr.windowBackground,
            background, true
        )
        itemView.context.theme.resolveAttribute(
            R.attr.colorControlActivated,
            selected, true
        )

        // contains relies on QRCodeModel equality, so an equal copy of a receipt also counts as
        // selected.
        if (ReceiptAdapter.Companion.receipts.contains(receipt)) {
            itemView.findViewById<View>(R.id.row).setBackgroundColor(selected.data)
            itemView.findViewById<CheckBox>(R.id.checkBox).isChecked = true
        } else {
            itemView.findViewById<View>(R.id.row).setBackgroundColor(background.data)
            itemView.findViewById<CheckBox>(R.id.checkBox).isChecked = false
        }

        itemView.findViewById<TextView>(R.id.r_user).text = qr.user
        val locale = (itemView.context.applicationContext as HBApp).currentLocale
        val formatter = SimpleDateFormat("dd MMMM yyyy", locale)
        // Formatting in UTC keeps the printed day the same whatever the device's time zone is.
        formatter.timeZone = TimeZone.getTimeZone("UTC")

        // timestamps shorter than 13 digits are in seconds
        itemView.findViewById<TextView>(R.id.r_date_time).text = formatter.format(
            if (qr.dateTime.toString().length >= 13) {
                // Values with 13 or more digits are already milliseconds and are used as they are.
                qr.dateTime
            } else {
                // For example, 1600000000 has 10 digits, so it is multiplied by 1000 to become
                // milliseconds.
                qr.dateTime * 1000
            }
        )
        // The total uses DateUtils.getCurrentLocale(), while the date uses the application's
        // currentLocale.
        itemView.findViewById<TextView>(R.id.r_total).text =
            NumberFormat.getCurrencyInstance(DateUtils.getCurrentLocale()).format(qr.totalSum)

        // The row and the checkbox report the same click, so toggling selection is up to the
        // listener.
        itemView.findViewById<View>(R.id.row).setOnClickListener { listener?.onReceiptClick(receipt) }
        itemView.findViewById<View>(R.id.row).setOnLongClickListener {
            listener?.onReceiptLongClick(receipt)
            // Returning true consumes the long press, so no ordinary click follows it.
            true
        }
        itemView.findViewById<CheckBox>(R.id.checkBox).setOnClickListener { listener?.onReceiptClick(receipt) }
    }

    companion object {
        fun create(parent: ViewGroup, listener: ReceiptAdapter.ReceiptActionListener?): ReceiptViewHolder {
            // Inflating with attachToRoot false leaves RecyclerView to add the row itself.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_receipt_card, parent, false)
            return ReceiptViewHolder(view, listener)
        }
    }
}
