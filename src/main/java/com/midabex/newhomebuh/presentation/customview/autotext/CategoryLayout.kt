/*
 * Compound view that pairs a category auto-complete field (cttTitle) with a subcategory field
 * (cttSub), keeping the chosen parent in selectedSubCategory and the chosen child in subCategory.
 * Lists come from the Delegate and new names typed by the user go back through it, after which the
 * field lists are reloaded and the new entry is looked up by its text. Picking a parent loads its
 * children into cttSub and enables that field, and picks are reported through onSelectionChanged,
 * with the child taking precedence over the parent. setCategoryType should come before
 * attachDelegate, because attaching loads the top-level list for the current type, and
 * setupListeners must run before user picks are tracked.
 */
package com.midabex.newhomebuh.presentation.customview.autotext

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.midabex.homebuh.HBApp
import com.midabex.homebuh.R
import com.midabex.newhomebuh.domain.models.CategoryModel

class CategoryLayout(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs),
    LifecycleObserver {
    private var delegate: Delegate? = null
    private var categoryType = 0
    /**
     * Holds the category picked in cttTitle, which is the parent whose children fill cttSub.
     */
    private var selectedSubCategory: CategoryModel? = null
    /**
     * Holds the child picked in cttSub, and is reset whenever the parent changes or the sub text
     * is cleared.
     */
    private var subCategory: CategoryModel? = null

    /**
     * The setter registers this view as a lifecycle observer and passes the same owner to both
     * fields.
     */
    var lifecycleOwner: LifecycleOwner? = null
        set(value) {
            field = value
            field?.lifecycle?.addObserver(this)
            findViewById<KeepSoftAutoText>(R.id.cttTitle).lifecycleOwner = field
            findViewById<SubKeepSoftAutoText>(R.id.cttSub).lifecycleOwner = field
        }

    init {
        HBApp.daggerComponent.inject(this)
        // Inflating into this view attaches the layout's children, which is why every later
        // findViewById call can reach cttTitle and cttSub.
        inflate(context, R.layout.layout_category, this)
    }

    /**
     * Returns the child when one is picked, otherwise the parent, and null when neither is picked.
     */
    val category: CategoryModel?
        get() = subCategory ?: selectedSubCategory

    /**
     * Queried from the delegate on each access, for the current categoryType, and null when no
     * delegate is attached.
     */
    private val categories: ArrayList<CategoryModel>?
        get() = delegate?.getCategoriesByType(categoryType)

    override fun clearFocus() {
        super.clearFocus()
        findViewById<KeepSoftAutoText>(R.id.cttTitle).clearFocus()
        findViewById<SubKeepSoftAutoText>(R.id.cttSub).clearFocus()
    }

    fun attachDelegate(delegate: Delegate) {
        delegate.also { setDelegate(it) }
    }

    // Creates a category or subcategory from the typed text when nothing matching is selected
    fun resolveCategory(
        type: Int = 0
    ): CategoryModel? {
        // If no parent is picked and the title text is not blank, the text is added as a top-level
        // category and the match is returned. For example, typing "Food" calls addCategory(type,
        // "Food") and returns the model that cttTitle finds for "Food". If a parent is picked but
        // no child, a non-blank sub text is added under that parent instead. In all other cases
        // the current category is returned. The type argument is used here, not categoryType.
        val title = findViewById<KeepSoftAutoText>(R.id.cttTitle).getText().trim().toString()
        if (selectedSubCategory == null) {
            if (title.isNotBlank()) {
                delegate?.addCategory(
                    type,
                    title
                )
                categories?.let { findViewById<KeepSoftAutoText>(R.id.cttTitle).updateCategories(it) }
                return findViewById<KeepSoftAutoText>(R.id.cttTitle).findCategoryByText(title)
            }
        } else if (subCategory == null) {
            val subCategory = findViewById<SubKeepSoftAutoText>(R.id.cttSub).getText().trim().toString()
            if (subCategory.isNotBlank()) {
                delegate?.also {
                    it.addSubCategory(
                        type,
                        subCategory,
                        selectedSubCategory!!.id
                    )
                    // The child list is reloaded so that findCategoryByText below can find the
                    // entry that was just added.
                    delegate?.getSubCategories(selectedSubCategory!!.id)?.also {
                        findViewById<SubKeepSoftAutoText>(R.id.cttSub).replaceCategories(it)
                    }
                }
                return findViewById<SubKeepSoftAutoText>(R.id.cttSub).findCategoryByText(subCategory)
            }
        }
        return category
    }

    fun resetInput() {
        findViewById<KeepSoftAutoText>(R.id.cttTitle).closeDropDown()
        findViewById<SubKeepSoftAutoText>(R.id.cttSub).collapseDropDown()
    }

    fun setupListeners() {
        findViewById<KeepSoftAutoText>(R.id.cttTitle).setDelegate(object :
            KeepSoftAutoText.Delegate {

            override fun onCategorySelected(currentCategory: CategoryModel) {
                // Picking the same parent again is ignored. A new parent clears the old child
                // before its own children are loaded, and the change is then reported.
                if (selectedSubCategory != currentCategory) {
                    subCategory = null
                    setSub(currentCategory)
                    dispatchSelection()
                }
            }

            override fun onTextSubmitted(text: String) {
                val cat = text.trim()
                // Submitted text is always added as a new category of the current type, then
                // selected by looking it up in the refreshed list.
                delegate?.addCategory(categoryType, cat)
                categories?.let { findViewById<KeepSoftAutoText>(R.id.cttTitle).updateCategories(it) }
                setSub(findViewById<KeepSoftAutoText>(R.id.cttTitle).findCategoryByText(cat))
                dispatchSelection()
            }

            override fun onCategoryNotFound() {
                // Disables the sub field and drops both picks without calling onSelectionChanged.
                findViewById<SubKeepSoftAutoText>(R.id.cttSub).isEnabled = false
                selectedSubCategory = null
                subCategory = null
            }

        })
        findViewById<SubKeepSoftAutoText>(R.id.cttSub).setListener(object :
            SubKeepSoftAutoText.AutoTextListener {
            override fun onCategorySelected(currentCategory: CategoryModel) {
                // Only a different child is stored and reported.
                if (currentCategory != subCategory) {
                    subCategory = currentCategory
                    dispatchSelection()
                }
            }

            override fun onTextSubmitted(text: String) {
                // A child is created only when a parent is picked and the text is non-empty.
                // Unlike the title field, this path sets subCategory without calling
                // dispatchSelection.
                val model = selectedSubCategory
                if (model != null) {
                    if (text.isNotEmpty()) {
                        val textLower = text.trim()
                        delegate?.addSubCategory(
                            model.categoryType,
                            textLower,
                            model.id
                        )
                        delegate?.getSubCategories(model.id)
                            ?.also { findViewById<SubKeepSoftAutoText>(R.id.cttSub).replaceCategories(it) }
                        subCategory =
                            findViewById<SubKeepSoftAutoText>(R.id.cttSub).findCategoryByText(
                                textLower
                            )
                    }
                }
            }

            override fun onTextCleared() {
                subCategory = null
            }

        })
    }

    /**
     * A null argument clears the text of both fields and then resets both picks in the last branch
     * below.
     */
    fun setCategory(category: CategoryModel?) {
        if (category == null) {
            findViewById<KeepSoftAutoText>(R.id.cttTitle).clearTextValue()
            findViewById<SubKeepSoftAutoText>(R.id.cttSub).clearText()
        }
        // A non-null category that already equals either current pick changes nothing.
        if (category != selectedSubCategory && (category == null || category != subCategory)) {
            // A non-zero parent marks a child category. For example, id 12 with parent 5 selects 5
            // in cttTitle, and only if that succeeds does it look up both models, load the
            // children of 5 and select 12 in cttSub.
            if (category != null && category.parent != 0) {
                if (findViewById<KeepSoftAutoText>(R.id.cttTitle).selectCategory(category.parent)) {
                    findViewById<SubKeepSoftAutoText>(R.id.cttSub).isEnabled = true
                    selectedSubCategory =
                        delegate?.findCategory(category.parent.toLong())
                    subCategory = delegate?.findCategory(category.id.toLong())
                    delegate?.getSubCategories(selectedSubCategory!!.id)?.also {
                        findViewById<SubKeepSoftAutoText>(R.id.cttSub).replaceCategories(it)
                    }
                    findViewById<SubKeepSoftAutoText>(R.id.cttSub).selectCategoryById(category.id)
                }
            } else if (category != null) {
                // A top-level category becomes the parent pick, and its children are loaded into
                // the enabled sub field.
                selectedSubCategory = category
                findViewById<KeepSoftAutoText>(R.id.cttTitle).selectCategory(category.id)
                findViewById<SubKeepSoftAutoText>(R.id.cttSub).isEnabled = true
                delegate?.also {
                    it.getSubCategories(selectedSubCategory!!.id)?.also {
                        findViewById<SubKeepSoftAutoText>(R.id.cttSub).replaceCategories(it)
                    }
                }
            } else {
                // Both fields are given id -1, which clears their selection along with both picks.
                selectedSubCategory = null
                subCategory = null
                findViewById<KeepSoftAutoText>(R.id.cttTitle).selectCategory(-1)
                findViewById<SubKeepSoftAutoText>(R.id.cttSub).selectCategoryById(-1)
            }
        }

    }

    fun setCategoryType(type: Int) {
        categoryType = type
    }

    fun setItems() {
        // Loads the top-level list for the current type, and keeps the sub field disabled until a
        // parent is picked.
        categories?.let { findViewById<KeepSoftAutoText>(R.id.cttTitle).setItems(it) }
        findViewById<SubKeepSoftAutoText>(R.id.cttSub).isEnabled = false
    }

    private fun setDelegate(delegate: Delegate) {
        // Is reached only through attachDelegate, so attaching a delegate always reloads the
        // top-level list.
        this.delegate = delegate
        setItems()
    }

    private fun setSub(currentCategory: CategoryModel?) {
        selectedSubCategory = currentCategory
        currentCategory?.let {
            delegate?.getSubCategories(it.id)
                ?.also { findViewById<SubKeepSoftAutoText>(R.id.cttSub).setItems(it) }
        }
        // Enables the sub field even when currentCategory is null, for example when
        // findCategoryByText found no match.
        findViewById<SubKeepSoftAutoText>(R.id.cttSub).isEnabled = true
    }

    private fun dispatchSelection() {
        if (subCategory == null) {
            // Reports the parent when no child is picked, which may be null.
            delegate?.onSelectionChanged(selectedSubCategory)
        } else {
            delegate?.onSelectionChanged(subCategory)
        }
    }

    fun setHints() {
        findViewById<KeepSoftAutoText>(R.id.cttTitle).setHint(context.getString(R.string.misc_category))
        findViewById<SubKeepSoftAutoText>(R.id.cttSub).setHint(context.getString(R.string.misc_subcategory))
        // The hints are set on both fields before each field is initialized.
        findViewById<KeepSoftAutoText>(R.id.cttTitle).initialize()
        findViewById<SubKeepSoftAutoText>(R.id.cttSub).initViews()
    }

    interface Delegate {
        fun getSubCategories(parentId: Int): ArrayList<CategoryModel>?
        fun getCategoriesByType(type: Int): ArrayList<CategoryModel>?
        fun addSubCategory(categoryType: Int, name: String, parentId: Int)
        fun addCategory(categoryType: Int, name: String)
        /**
         * Category ids are Int elsewhere in this interface, so callers convert them with toLong
         * before calling findCategory.
         */
        fun findCategory(categoryId: Long): CategoryModel?
        fun onSelectionChanged(category: CategoryModel?)
    }
}
