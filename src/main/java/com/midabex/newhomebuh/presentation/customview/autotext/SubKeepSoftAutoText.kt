/*
 * Wraps a text input with an auto-complete drop-down of categories and a trailing icon. The icon
 * switches between an arrow, which opens or closes the drop-down, and an add button, which submits
 * typed text that matches no category. Typed text is matched against a local copy of the
 * categories, and the result drives both the icon and the AutoTextListener callbacks; rows tapped
 * in CategoryAdapter come back through onCategorySelected. Whether the drop-down is open is
 * tracked in dropDownOpen, which hideDropDown, the dismiss listener and saved instance state keep
 * in step with the popup. initViews must run once after construction, because until then no text
 * watcher, adapter or icon clicks are attached.
 */
package com.midabex.newhomebuh.presentation.customview.autotext

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.google.android.material.textfield.TextInputLayout
import com.midabex.homebuh.R
import com.midabex.newhomebuh.domain.models.CategoryModel
import app.common.ViewAnimations
import org.joda.time.DateTime

class SubKeepSoftAutoText(ctx: Context, attrs: AttributeSet) : LinearLayout(ctx, attrs), LifecycleObserver, CategoryAdapter.OnCategorySelectedListener {

    companion object {
    }

    interface AutoTextListener {
        fun onCategorySelected(category: CategoryModel)
        fun onTextSubmitted(text: String)
        fun onTextCleared()
    }

    /**
     * Local copy used for lookups by text and by id; the adapter keeps its own copy of the same
     * items.
     */
    private val categories: ArrayList<CategoryModel> = ArrayList()
    /**
     * True while the arrow, not the add button, is the icon shown; onDropDownDismissed rotates the
     * arrow only in that case.
     */
    private var arrowVisible = true
    var adapter = CategoryAdapter(ctx, R.layout.category_dropdown_item)
    private var listener: AutoTextListener? = null
    /**
     * The intended drop-down state. It is set before the popup actually appears, because
     * requestDropDown posts the show call.
     */
    private var dropDownOpen = false
    /**
     * Time of the last dismissal handled by onDropDownDismissed; onArrowClicked reads it.
     */
    private var lastDismissTime: DateTime? = null
    /**
     * Set by hideDropDown when it closes a popup that is showing, so the dismiss callback that
     * follows only resets the flag.
     */
    private var skipNextDismiss = false
    /**
     * Set while onCategorySelected() writes the picked name, so the text watcher does not report
     * the category a second time.
     */
    private var settingSelectedText = false

    /**
     * Only inflates the layout; initViews attaches the listeners and the adapter later.
     */
    init {
        inflate(ctx, R.layout.sub_keepsoft_autotext, this@SubKeepSoftAutoText)
    }

    /**
     * Does nothing when the add button is already visible, so repeated keystrokes with unmatched
     * text do not restart the animation.
     */
    private fun showAddButton() {
        if (findViewById<ImageView>(R.id.add_new_sub).visibility != View.VISIBLE) {
            ViewAnimations.hideWithDelay(findViewById<ImageView>(R.id.imageArrow_sub))
            ViewAnimations.showWithFade(findViewById<ImageView>(R.id.add_new_sub))
            arrowVisible = false
            findViewById<ImageView>(R.id.add_new_sub).bringToFront()
        }
    }

    private fun showArrowButton() {
        if (findViewById<ImageView>(R.id.imageArrow_sub).visibility != View.VISIBLE) {
            ViewAnimations.hideWithDelay(findViewById<ImageView>(R.id.add_new_sub))
            ViewAnimations.showWithFade(findViewById<ImageView>(R.id.imageArrow_sub))
            arrowVisible = true
            findViewById<ImageView>(R.id.imageArrow_sub).bringToFront()
        }
    }

    private fun showDropDownNow() {
        findViewById<AutoCompleteTextView>(R.id.keepsoft_autotext_sub).showDropDown()
    }

    private fun clearAndDisable() {
        findViewById<AutoCompleteTextView>(R.id.keepsoft_autotext_sub).clearFocus()
        findViewById<AutoCompleteTextView>(R.id.keepsoft_autotext_sub).setText("")
        findViewById<AutoCompleteTextView>(R.id.keepsoft_autotext_sub).isEnabled = false
    }

    private fun enableInput() {
        findViewById<AutoCompleteTextView>(R.id.keepsoft_autotext_sub).isEnabled = true
    }

    private fun bindAdapter() {
        findViewById<AutoCompleteTextView>(R.id.keepsoft_autotext_sub).setAdapter(adapter)
        adapter.setListener(this@SubKeepSoftAutoText)
    }

    private fun setClickListeners() {
        findViewById<ImageView>(R.id.add_new_sub).setOnClickListener { this@SubKeepSoftAutoText.onAddClicked(it) }
        findViewById<ImageView>(R.id.imageArrow_sub).setOnClickListener { this@SubKeepSoftAutoText.onArrowClicked(it) }
    }

    /**
     * The listener receives the text as typed, before trimming; setting the trimmed text
     * afterwards runs the text watcher again.
     */
    private fun onAddClicked(v: View) {
        listener?.onTextSubmitted(findViewById<AutoCompleteTextView>(R.id.keepsoft_autotext_sub).text.toString())
        findViewById<AutoCompleteTextView>(R.id.keepsoft_autotext_sub).setText(findViewById<AutoCompleteTextView>(R.id.keepsoft_autotext_sub).text.trim())
        showArrowButton()
    }

    private fun onArrowClicked(v: View) {
        if (findViewById<AutoCompleteTextView>(R.id.keepsoft_autotext_sub).isEnabled) {
            findViewById<AutoCompleteTextView>(R.id.keepsoft_autotext_sub).clearFocus()
            // A tap right after the drop-down was dismissed only closes it, it does not reopen it
            lastDismissTime?.let {
                val nowTime = DateTime.now().millis
                // Example: a dismissal at 1000 ms and a tap at 1060 ms give 60, so the tap is
                // swallowed and the time is cleared; a tap at 1150 ms toggles the drop-down open.
                if (nowTime - it.millis < 100) {
                    lastDismissTime = null
                    return
                }
            }
            toggleDropDown()
        }
    }

    private fun setupTextWatcher() {
        val field = findViewById<AutoCompleteTextView>(R.id.keepsoft_autotext_sub)
        field.addTextChangedListener(
            object : TextWatcher {
                // Text that matches a category, trimmed and ignoring case (" food " matches
                // "Food"), shows the arrow and reports the category unless onCategorySelected is
                // writing it. Unmatched text shows the add button and reports onTextCleared, and
                // blank text only shows the arrow.
                override fun afterTextChanged(str: Editable?) {
                    if (!str.isNullOrBlank()) {
                        findCategoryByText(str.toString())?.let { category ->
                            showArrowButton()
                            if (!settingSelectedText) {
                                listener?.onCategorySelected(category)
                            }
                        } ?: run {
                            showAddButton()
                            listener?.onTextCleared()
                        }
                    } else {
                        showArrowButton()
                    }
                }

                override fun beforeTextChanged(str: CharSequence?, i: Int, i2: Int, i3: Int) {
                }

                override fun onTextChanged(str: CharSequence?, i: Int, i2: Int, i3: Int) {
                }
            }
        )
        field.setOnDismissListener { this@SubKeepSoftAutoText.onDropDownDismissed() }
    }

    /**
     * Runs for every popup dismissal, including ones the user causes, and then records the time
     * and marks the drop-down closed.
     */
    private fun onDropDownDismissed() {
        // Dismissals started by hideDropDown() are already handled there
        if (!skipNextDismiss) {
            if (arrowVisible) {
                ViewAnimations.rotateArrow(findViewById<ImageView>(R.id.imageArrow_sub), false)
            }
            dropDownOpen = false
            lastDismissTime = DateTime.now()
        }
        skipNextDismiss = false
    }

    /**
     * Each assignment registers this view as an observer, so onDestroy closes the drop-down when
     * the owner is destroyed.
     */
    var lifecycleOwner: LifecycleOwner? = null
        set(owner) {
            field = owner
            owner?.lifecycle?.addObserver(this@SubKeepSoftAutoText)
        }

    private fun findCategoryById(id: Int): CategoryModel? {
        return categories.find { it.id == id }
    }

    /**
     * An id of -1 means no selection. A found category sets the text, and the text watcher then
     * reports it to the listener as a selection; an unknown id or -1 clears the text and returns
     * false.
     */
    fun selectCategoryById(id: Int): Boolean {
        val result = when {
            id == -1 -> null
            else -> findCategoryById(id)
        }
        return result?.let {
            findViewById<AutoCompleteTextView>(R.id.keepsoft_autotext_sub).setText(it.category)
            hideDropDown()
            true
        } ?: run {
            findViewById<AutoCompleteTextView>(R.id.keepsoft_autotext_sub).setText("")
            false
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        hideDropDown()
    }

    /**
     * Reads the keys written by onSaveInstanceState: "state" reopens or closes the drop-down, and
     * "instanceState" is passed to the superclass. Any state that is not a Bundle passes null to
     * the superclass.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        val parcelable = if (state is Bundle) {
            if (state.getBoolean("state")) {
                requestDropDown()
            } else {
                hideDropDown()
            }
            state.getParcelable<Parcelable>("instanceState")
        } else {
            null
        }
        super.onRestoreInstanceState(parcelable)
    }

    override fun onSaveInstanceState(): Parcelable? {
        val saveState = Bundle()
        saveState.putBoolean("state", dropDownOpen)
        saveState.putParcelable("instanceState", super.onSaveInstanceState())
        return saveState
    }

    fun requestDropDown() {
        if (!dropDownOpen) {
            dropDownOpen = true
            if (findViewById<ImageView>(R.id.imageArrow_sub).visibility == View.VISIBLE) {
                ViewAnimations.rotateArrow(findViewById<ImageView>(R.id.imageArrow_sub), true)
            }
            // Posted so the popup shows after the current message; the check of dropDownOpen skips
            // it if hideDropDown ran in between.
            findViewById<AutoCompleteTextView>(R.id.keepsoft_autotext_sub).post { if (dropDownOpen) showDropDownNow() }
        }
    }

    fun clearText() {
        findViewById<AutoCompleteTextView>(R.id.keepsoft_autotext_sub).setText("")
    }

    fun hideDropDown() {
        if (dropDownOpen) {
            if (findViewById<ImageView>(R.id.imageArrow_sub).visibility == View.VISIBLE) {
                ViewAnimations.rotateArrow(findViewById<ImageView>(R.id.imageArrow_sub), false)
            }
            // Only a popup that is showing will fire the dismiss listener, so the skip flag is set
            // exactly when such a callback is coming.
            skipNextDismiss = findViewById<AutoCompleteTextView>(R.id.keepsoft_autotext_sub).isPopupShowing
            findViewById<AutoCompleteTextView>(R.id.keepsoft_autotext_sub).dismissDropDown()
            dropDownOpen = false
        }
    }

    fun initViews() {
        setupTextWatcher()
        bindAdapter()
        setClickListeners()
    }

    fun collapseDropDown() {
        hideDropDown()
    }

    /**
     * A null view leaves the current anchor in place; otherwise the other view's id becomes the
     * anchor, so that view needs an id.
     */
    fun setAnchor(ksat: SubKeepSoftAutoText?) {
        ksat?.let {
            findViewById<AutoCompleteTextView>(R.id.keepsoft_autotext_sub).setDropDownAnchor(it.id)
        }
    }

    fun toggleDropDown() {
        if (!dropDownOpen) {
            requestDropDown()
        } else {
            hideDropDown()
        }
    }

    /**
     * Disabling also drops focus and clears the text, which fires the text watcher with blank
     * input.
     */
    override fun setEnabled(enabled: Boolean) {
        if (enabled) {
            enableInput()
        } else {
            clearAndDisable()
        }
    }

    fun setHint(hint: String) {
        findViewById<TextInputLayout>(R.id.sub_input_layout).hint = hint
    }

    /**
     * Clearing the text afterwards only shows the arrow and reports nothing to the listener.
     */
    fun setItems(items: ArrayList<CategoryModel>) {
        replaceCategories(items)
        findViewById<AutoCompleteTextView>(R.id.keepsoft_autotext_sub).setText("")
    }

    fun getText(): String {
        return findViewById<AutoCompleteTextView>(R.id.keepsoft_autotext_sub).text.toString()
    }

    /**
     * Both this list and the adapter copy the items, so later changes to newList do not reach
     * them.
     */
    fun replaceCategories(newList: ArrayList<CategoryModel>) {
        categories.clear()
        categories.addAll(newList)
        adapter.updateCategories(newList)
    }

    fun setListener(delegate: AutoTextListener) {
        listener = delegate
    }

    /**
     * Reflects only the inner input field, which setEnabled switches on and off.
     */
    fun getEnabled(): Boolean {
        return findViewById<AutoCompleteTextView>(R.id.keepsoft_autotext_sub).isEnabled
    }

    fun findCategoryByText(text: String): CategoryModel? {
        return categories.find {
            it.category.equals(text.trim(), ignoreCase = true)
        }
    }

    /**
     * After clearing focus from the input, hands focus to sub_focus_holder.
     */
    override fun clearFocus() {
        super.clearFocus()
        findViewById<AutoCompleteTextView>(R.id.keepsoft_autotext_sub).clearFocus()
        findViewById<LinearLayout>(R.id.sub_focus_holder).requestFocus()
    }

    /**
     * Called by CategoryAdapter when a row is tapped. The flag around setText stops the watcher
     * from reporting, so the listener hears of the choice once, from the last line.
     */
    override fun onCategorySelected(category: CategoryModel) {
        findViewById<AutoCompleteTextView>(R.id.keepsoft_autotext_sub).clearFocus()
        settingSelectedText = true
        findViewById<AutoCompleteTextView>(R.id.keepsoft_autotext_sub).setText(category.category)
        settingSelectedText = false
        showArrowButton()
        hideDropDown()
        listener?.onCategorySelected(category)
    }

}
