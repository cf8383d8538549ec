/*
 * Supplies the rows of a category drop-down. updateCategories loads a master list, and the filter
 * narrows it into the list that getCount, getItem and getView read. Each row shows the category
 * name, coloured when it equals the typed text. Tapping a row hands its category to the registered
 * OnCategorySelectedListener. The master list is locked while it is replaced and while it is
 * filtered, because filtering runs on a worker thread.
 */
package com.midabex.newhomebuh.presentation.customview.autotext

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.Filterable
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.midabex.homebuh.R
import com.midabex.newhomebuh.domain.models.CategoryModel
import java.util.Locale

class CategoryAdapter(
    context: Context,
    private val layoutResId: Int
) : ArrayAdapter<CategoryModel>(context, layoutResId), Filterable {

    private var listener: OnCategorySelectedListener? = null
    private val allCategories = ArrayList<CategoryModel>()
    /**
     * Rows read by getCount, getItem and getView; publishResults replaces this list whole, so a
     * position only has meaning against the list most recently published.
     */
    private var filteredCategories = ArrayList<CategoryModel>()
    /**
     * Lowercase text of the last published filter; while it is empty, rows show plain names with
     * no highlight.
     */
    private var currentFilter = ""

    /**
     * Inflates a new row on every call and binds its click to this position, so a tap reports
     * whatever item sits at that index when it happens.
     */
    private fun buildItemView(position: Int, parent: ViewGroup): View {
        val itemView = LayoutInflater.from(context).inflate(layoutResId, parent, false)

        // Получаем элемент из списка по позиции
        val item = filteredCategories[position]

        // Находим TextView в layout
        val txtCategory = itemView.findViewById<AppCompatTextView>(R.id.category_name)

        // Устанавливаем текст с подсветкой фильтра
        txtCategory.text = if (currentFilter.isEmpty()) {
            item.category
        } else {
            highlightMatch(item.category)
        }

        // Устанавливаем обработчик нажатия
        itemView.setOnClickListener { onItemClicked(position, it) }

        return itemView
    }

    private fun onItemClicked(position: Int, v: View) {
        listener?.onCategorySelected(filteredCategories[position])
    }

    /**
     * Colours the whole name only when it equals the filter, ignoring case; partial matches get no
     * span. With filter "food", "Food" is fully coloured and "Seafood" comes back plain.
     */
    private fun highlightMatch(text: String): Spannable {
        val str: Spannable = SpannableString(text)
        if (text.equals(currentFilter, ignoreCase = true)) {
            str.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.highlight)),
                0,
                text.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return str
    }

    /**
     * True only for an exact, case-insensitive match on the trimmed text; an empty master list
     * gives false.
     */
    private fun containsCategory(text: String): Boolean {
        if (allCategories.isNotEmpty()) {
            return allCategories.any { it.category.equals(text.trim(), ignoreCase = true) }
        }
        return false
    }

    fun setListener(delegate: OnCategorySelectedListener) {
        listener = delegate
    }

    override fun getCount(): Int {
        return filteredCategories.size
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // Stored lowercase in publishResults and read by highlightMatch when rows are bound.
                val filterText = constraint?.toString()?.lowercase(Locale.getDefault()) ?: ""

                // An exact match shows the whole list, otherwise only the categories containing the text
                val newList = synchronized(allCategories) {
                    // Example: with Food, Fuel and Rent loaded, "fu" is no exact match and keeps
                    // only Fuel, while "food" matches Food exactly and keeps all three, as empty
                    // text does.
                    if (filterText.isNotEmpty() && !containsCategory(filterText)) {
                        allCategories.filter { category ->
                            category.category.lowercase(Locale.getDefault()).contains(filterText)
                        }
                    } else {
                        ArrayList(allCategories)
                    }
                }

                return FilterResults().apply {
                    values = newList
                    count = newList.size
                }
            }

            override fun publishResults(
                constraint: CharSequence?,
                results: FilterResults?
            ) {
                if (results != null) {
                    // Set together with the list, so rows bound after notifyDataSetChanged
                    // highlight against the same text that produced them; null results leave both
                    // unchanged.
                    currentFilter = constraint?.toString()?.lowercase(Locale.getDefault()) ?: ""
                    @Suppress("UNCHECKED_CAST")
                    filteredCategories = results.values as ArrayList<CategoryModel>
                    notifyDataSetChanged()
                }
            }
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return buildItemView(position, parent)
    }

    override fun getItem(position: Int): CategoryModel? {
        return filteredCategories[position]
    }

    fun updateCategories(newCategories: ArrayList<CategoryModel>) {
        synchronized(allCategories) {
            allCategories.clear()
            allCategories.addAll(newCategories)
        }
        // Shares the master list itself rather than a copy, so rows show every category until the
        // next filter publishes its own list.
        filteredCategories = allCategories // Initialize filtered list
    }

    /**
     * Implemented by the owning view to receive the category of the tapped row.
     */
    interface OnCategorySelectedListener {
        fun onCategorySelected(category: CategoryModel)
    }
}
