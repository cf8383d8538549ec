/*
 * Binds one receipt row: its number, a cleaned-up name, a currency sum and an optional
 * quantity×price line. The text colors each TextView has when inflated are captured at
 * construction, so a recycled holder that was highlighted can be returned to its original colors
 * on the next bind.
 */
package com.midabex.newhomebuh.presentation.qrcode.viewreceipt

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.midabex.homebuh.ColorIds2
import com.midabex.homebuh.ResourceIds
import com.midabex.homebuh.ResourceIds2
import com.midabex.newhomebuh.domain.models.qr.qrui.ReceiptItem

import app.common.DateUtils
import app.common.TimeFormatter

import java.text.NumberFormat

class ReceiptViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        fun create(parent: ViewGroup): ReceiptViewHolder {
            val layout = LayoutInflater.from(parent.context)
                .inflate(`ResourceIds2`.itemReceipt, parent, false)
            return ReceiptViewHolder(layout)
        }
    }

    /**
     * Read once per holder, before any bind changes the colors; the else branch of bind restores
     * from these values.
     */
    private val defaultNumColors =
        itemView.findViewById<TextView>(`ResourceIds`.itemNum).textColors
    private val defaultNameColors =
        itemView.findViewById<TextView>(`ResourceIds`.itemName).textColors
    private val defaultSumColors =
        itemView.findViewById<TextView>(`ResourceIds`.itemSum).textColors
    private val defaultQuantityColors =
        itemView.findViewById<TextView>(`ResourceIds`.itemQuantity).textColors

    fun bind(
        item: ReceiptItem,
        index: Int,
        isLast: Boolean
    ) {
        itemView.apply {
            findViewById<TextView>(`ResourceIds`.itemNum).text =
                (index + 1).toString()

            // names like "12*:Product" carry a numeric prefix that is cut off
            findViewById<TextView>(`ResourceIds`.itemName).text =
                    if (item.name.contains(Regex("^\\d+\\**:[^:].+\$")))
                        // A name matches when it starts with digits, then optional asterisks, a
                        // colon and at least two more characters, the first not a colon. Only the
                        // text after the first colon is kept, trimmed, so "7**: Bread" becomes
                        // "Bread", while "Milk:2L" stays as is because it does not start with
                        // digits.
                        item.name.substringAfter(":").trim()
                    else
                        item.name

            findViewById<TextView>(`ResourceIds`.itemSum).text =
                NumberFormat.getCurrencyInstance(DateUtils.getCurrentLocale()).format(item.sum)

            findViewById<TextView>(`ResourceIds`.itemQuantity).apply {
                // Hidden only for exactly 1.0; the text below is still set, so the view is ready
                // if a later bind shows it.
                visibility = if (item.quantity != 1.0) View.VISIBLE else View.GONE
            }

            // The text is the quantity, a multiplication sign, then the price passed through
            // TimeFormatter, so quantity 2.0 starts the text with "2.0×".
            findViewById<TextView>(`ResourceIds`.itemQuantity).text =
                "${item.quantity}×${TimeFormatter.formatTimeValue(item.price)}"

            if (isLast) {
                // API 23 and later use the two-argument getColor with no theme; older levels use
                // the one-argument form.
                val color =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        itemView.resources.getColor(`ColorIds2`.themeForeBoldDark, null)
                    else
                        itemView.resources.getColor(`ColorIds2`.themeForeBoldDark)

                findViewById<TextView>(`ResourceIds`.itemNum).setTextColor(color)
                findViewById<TextView>(`ResourceIds`.itemName).setTextColor(color)
                findViewById<TextView>(`ResourceIds`.itemSum).setTextColor(color)

                if(findViewById<TextView>(`ResourceIds`.itemQuantity).visibility == View.VISIBLE)
                    findViewById<TextView>(`ResourceIds`.itemQuantity).setTextColor(color)
            } else {
                // Every view is reset, including a hidden quantity view, so a highlight from an
                // earlier bind of this recycled holder does not carry over.
                findViewById<TextView>(`ResourceIds`.itemNum).setTextColor(defaultNumColors)
                findViewById<TextView>(`ResourceIds`.itemName).setTextColor(defaultNameColors)
                findViewById<TextView>(`ResourceIds`.itemSum).setTextColor(defaultSumColors)
                findViewById<TextView>(`ResourceIds`.itemQuantity).setTextColor(defaultQuantityColors)
            }
        }
    }
}
