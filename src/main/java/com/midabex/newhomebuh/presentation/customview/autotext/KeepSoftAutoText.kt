/*
 * A composite view that inflates a layout holding an AutoCompleteTextView, an arrow ImageView and
 * an add-new ImageView, and lets the user pick a category or submit new text. Every text change is
 * matched case-insensitively against a local copy of the categories: a match shows the arrow and
 * reports onCategorySelected, otherwise the add button appears and onCategoryNotFound is reported.
 * The fields dropDownShown, suppressNextDismiss and lastDismissTime are shared by the open and
 * close methods, the dismiss listener and the arrow click, so that closes made in code and taps
 * that just closed the popup do not reopen it. initialize() must run before any listener works,
 * and updateCategories or setItems supply the data.
 */
package com.midabex.newhomebuh.presentation.customview.autotext

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.google.android.material.textfield.TextInputLayout
import com.midabex.homebuh.LayoutIds
import com.midabex.homebuh.ResourceIds
import com.midabex.newhomebuh.domain.models.CategoryModel

import app.common.ViewAnimations

import org.joda.time.DateTime

import java.util.Locale

class KeepSoftAutoText(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), LifecycleObserver,
    CategoryAdapter.OnCategorySelectedListener {

    // Добавляем переменные для отслеживания времени
    private var lastDismissTime: DateTime? = null

    var adapter: CategoryAdapter =
        CategoryAdapter(context, LayoutIds.category_item)
    /**
     * Local copy used for name and id lookups, kept in step with the adapter by updateCategories.
     */
    private val categories = ArrayList<CategoryModel>()

    /**
     * Assigning an owner registers this view as an observer; a previous owner keeps its
     * registration. Only onDestroy carries an event annotation, so onLifecyclePause is never
     * called by the lifecycle itself.
     */
    var lifecycleOwner: LifecycleOwner? = null
        set(value) {
            field = value
            value?.lifecycle?.addObserver(this)
        }

    interface Delegate {
        fun onCategorySelected(category: CategoryModel)
        fun onTextSubmitted(text: String)
        fun onCategoryNotFound()
    }

    private var delegate: Delegate? = null

    init {
        inflate(context, LayoutIds.auto_text_view, this)
    }

    /**
     * Records the intended popup state; it is set before the posted showDropDown actually runs.
     */
    private var dropDownShown = false
    /**
     * Armed by closeDropDown so that the dismiss it causes skips the arrow rotation and the
     * timestamp; it is cleared after one dismiss.
     */
    private var suppressNextDismiss = false

    private fun setupTextWatcher() {
        val autoCompleteTextView =
            findViewById<AutoCompleteTextView>(ResourceIds.keepsoft_autotext)

        autoCompleteTextView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // This also runs for every setText made in code, so selectCategory, onCategorySelected
            // and the add click can trigger delegate callbacks too. For example, typing "food "
            // matches a category named "Food" because the input is trimmed and both sides are
            // lowercased.
            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrBlank()) {
                    // Если текст пустой, возвращаем кнопку со стрелкой
                    showArrowButton()
                } else {
                    // Проверяем только точное совпадение
                    findCategoryByText(s.toString())?.let { category ->
                        showArrowButton()
                        delegate?.onCategorySelected(category)
                        autoCompleteTextView.dismissDropDown()
                    } ?: run {
                        // Показываем кнопку добавления для несуществующих категорий
                        showAddNewButton()
                        delegate?.onCategoryNotFound()
                    }
                }
            }
        })

        // Добавляем отслеживание закрытия
        autoCompleteTextView.setOnDismissListener {
            // Dismissals made by the user arrive here with the flag false: the arrow turns back,
            // the state is cleared and the time is stamped for the arrow-click check.
            if (!suppressNextDismiss) {  // Проверяем флаг
                val arrowImageView = findViewById<ImageView>(ResourceIds.imageArrow)
                if (arrowImageView.visibility == VISIBLE) {
                    ViewAnimations.rotateArrow(arrowImageView, false)
                }
                dropDownShown = false
                lastDismissTime = DateTime.now()
            }
            suppressNextDismiss = false  // Сбрасываем флаг
        }
    }

    // Выносим рационализацию кнопок в отдельные методы
    private fun showAddNewButton() {
        val addNewButton = findViewById<ImageView>(ResourceIds.add_new)
        val arrowButton = findViewById<ImageView>(ResourceIds.imageArrow)

        // The guard keeps repeated edits with no match from restarting the fade animations.
        if (addNewButton.visibility != VISIBLE) {
            ViewAnimations.hideWithDelay(arrowButton)
            ViewAnimations.showWithFade(addNewButton)
            findViewById<ImageView>(ResourceIds.add_new).bringToFront()
        }
    }

    private fun showArrowButton() {
        val addNewButton = findViewById<ImageView>(ResourceIds.add_new)
        val arrowButton = findViewById<ImageView>(ResourceIds.imageArrow)

        if (arrowButton.visibility != VISIBLE) {
            ViewAnimations.hideWithDelay(addNewButton)
            ViewAnimations.showWithFade(arrowButton)
            findViewById<ImageView>(ResourceIds.imageArrow).bringToFront()
        }
    }

    private fun disableInput() {
        findViewById<AutoCompleteTextView>(ResourceIds.keepsoft_autotext).apply {
            clearFocus()
            // Clearing the text goes through the watcher, which shows the arrow without calling
            // the delegate.
            setText("")
            isEnabled = false
        }
    }

    private fun enableInput() {
        findViewById<AutoCompleteTextView>(ResourceIds.keepsoft_autotext).isEnabled = true
    }

    private fun setupAdapter() {
        adapter.setListener(this@KeepSoftAutoText)
        findViewById<AutoCompleteTextView>(ResourceIds.keepsoft_autotext).setAdapter(adapter)
    }

    private fun setupClickListeners() {
        // The delegate receives the untrimmed text. The setText that follows runs the watcher on
        // the trimmed text, which reports onCategorySelected if that name now exists and
        // onCategoryNotFound otherwise. The arrow is then forced into view.
        findViewById<ImageView>(ResourceIds.add_new).setOnClickListener {
            delegate?.onTextSubmitted(
                findViewById<AutoCompleteTextView>(ResourceIds.keepsoft_autotext).text.toString()
            )
            findViewById<AutoCompleteTextView>(ResourceIds.keepsoft_autotext).setText(
                findViewById<AutoCompleteTextView>(
                    ResourceIds.keepsoft_autotext
                ).text.trim()
            )

            showArrowButton()
        }

        findViewById<ImageView>(ResourceIds.imageArrow).setOnClickListener {
            // Taps are ignored while the field is disabled.
            if (findViewById<AutoCompleteTextView>(ResourceIds.keepsoft_autotext).isEnabled) {
                // Убираем фокус перед открытием дропдауна
                findViewById<AutoCompleteTextView>(ResourceIds.keepsoft_autotext).clearFocus()

                val currentTime = DateTime.now().millis
                val lastDismiss = lastDismissTime?.millis ?: 0L

                // Если прошло меньше 100мс с момента закрытия, не открываем дропдаун
                if (currentTime - lastDismiss < 100) {
                    lastDismissTime = null
                    return@setOnClickListener
                }

                toggleDropDown()
            }
        }
    }

    /**
     * Only the input is trimmed and not the stored name, and both use the default locale. With
     * duplicate names the first one in the list wins.
     */
    fun findCategoryByText(text: String): CategoryModel? {
        return categories.find { category ->
            category.category.lowercase(Locale.getDefault()) ==
                    text.trim().lowercase(Locale.getDefault())
        }
    }

    private fun findCategoryById(mainId: Int): CategoryModel? {
        return categories.find { category ->
            category.id == mainId
        }
    }

    /**
     * An id of -1, or an id that is not in the list, clears the text and returns false. A found id
     * sets the name, which makes the watcher call the delegate, then closes the popup and returns
     * true.
     */
    fun selectCategory(mainId: Int): Boolean {
        val category = if (mainId == -1) {
            null
        } else {
            findCategoryById(mainId)
        }

        Log.e("category_dialogset", category.toString())


        return when {
            category != null -> {
                findViewById<AutoCompleteTextView>(ResourceIds.keepsoft_autotext).setText(category.category)
                closeDropDown()
                true
            }

            else -> {
                findViewById<AutoCompleteTextView>(ResourceIds.keepsoft_autotext).setText("")
                false
            }
        }
    }

    /**
     * Showing the popup is posted to the field's message queue, and the check inside the posted
     * block lets a closeDropDown made before it runs cancel the show.
     */
    fun openDropDown() {
        if (!dropDownShown) {
            dropDownShown = true
            if (findViewById<ImageView>(ResourceIds.imageArrow).visibility == VISIBLE) {
                ViewAnimations.rotateArrow(findViewById<ImageView>(ResourceIds.imageArrow), true)
            }
            findViewById<AutoCompleteTextView>(ResourceIds.keepsoft_autotext).post {
                if (dropDownShown) {
                    findViewById<AutoCompleteTextView>(ResourceIds.keepsoft_autotext).showDropDown()
                }
            }
        }
    }

    fun closeDropDown() {
        if (dropDownShown) {
            if (findViewById<ImageView>(ResourceIds.imageArrow).visibility == VISIBLE) {
                ViewAnimations.rotateArrow(findViewById<ImageView>(ResourceIds.imageArrow), false)
            }
            // The flag is armed only when a popup is really showing; otherwise no dismiss would
            // clear it, and it would swallow the next close made by the user.
            suppressNextDismiss = findViewById<AutoCompleteTextView>(ResourceIds.keepsoft_autotext).isPopupShowing  // Устанавливаем флаг перед закрытием
            findViewById<AutoCompleteTextView>(ResourceIds.keepsoft_autotext).dismissDropDown()
            dropDownShown = false
        }
    }

    fun updateCategories(newCategories: ArrayList<CategoryModel>) {
        categories.clear()
        categories.addAll(newCategories)
        adapter.updateCategories(newCategories)
    }

    /**
     * The adapter calls this when a row is picked. The setText goes through the watcher, which
     * reports the match to the delegate and dismisses the dropdown.
     */
    override fun onCategorySelected(category: CategoryModel) {
        findViewById<AutoCompleteTextView>(ResourceIds.keepsoft_autotext).apply {
            clearFocus()
            setText(category.category)
        }
    }

    override fun clearFocus() {
        super.clearFocus()
        findViewById<AutoCompleteTextView>(ResourceIds.keepsoft_autotext).clearFocus()
        // Focus is handed to focus_container so that it does not fall back to the text field.
        findViewById<LinearLayout>(ResourceIds.focus_container).requestFocus()
    }

    fun toggleDropDown() {
        if (!dropDownShown) {
            openDropDown()
        } else {
            closeDropDown()
        }
    }

    fun getText(): String {
        return findViewById<AutoCompleteTextView>(ResourceIds.keepsoft_autotext).text.toString()
    }

    fun setDelegate(delegate: Delegate) {
        this.delegate = delegate
    }

    fun clearTextValue() {
        findViewById<AutoCompleteTextView>(ResourceIds.keepsoft_autotext).setText("")
    }

    fun onLifecyclePause() {
        closeDropDown()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        closeDropDown()
    }

    /**
     * This mirrors onSaveInstanceState: the "state" flag reopens or closes the popup, and the
     * Elvis operator picks closeDropDown when the flag is false.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        var savedState: Parcelable? = null
        if (state is Bundle) {
            val bundle = state
            (bundle.getBoolean("state").takeIf { it }?.also {
                openDropDown()
            } ?: closeDropDown())
            savedState = bundle.getParcelable("instanceState")
            super.onRestoreInstanceState(savedState)
        } else {
            super.onRestoreInstanceState(savedState)
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        // The popup flag and the superclass state are wrapped together in one Bundle under the
        // keys read back in onRestoreInstanceState.
        return Bundle().apply {
            putBoolean("state", dropDownShown)
            putParcelable("instanceState", super.onSaveInstanceState())
        }
    }

    /**
     * Each call adds another text watcher, so calling this more than once makes every delegate
     * callback fire repeatedly.
     */
    fun initialize() {
        setupTextWatcher()
        setupAdapter()
        setupClickListeners()
    }

    fun setAnchor(view: KeepSoftAutoText?) {
        view?.let {
            // A null view leaves the current anchor unchanged; otherwise the popup is anchored by
            // the other view's id.
            findViewById<AutoCompleteTextView>(ResourceIds.keepsoft_autotext).dropDownAnchor = it.id
        }
    }

    /**
     * Only the inner field is toggled, and the container's own enabled state is left as it was.
     * Disabling also wipes the text.
     */
    override fun setEnabled(enabled: Boolean) {
        if (enabled) {
            enableInput()
        } else {
            disableInput()
        }
    }

    fun setHint(hint: String) {
        findViewById<TextInputLayout>(ResourceIds.auto_text_input_layout).hint = hint
    }

    fun setItems(items: ArrayList<CategoryModel>) {
        updateCategories(items)
        // Clearing the text after replacing the list makes the watcher show the arrow without
        // calling the delegate.
        findViewById<AutoCompleteTextView>(ResourceIds.keepsoft_autotext).setText("")
    }

    companion object
}
