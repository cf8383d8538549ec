/*
 * Shows a bottom sheet where the user picks a category in a CategoryLayout, and reports either the
 * choice or the dismissal to a Callback. The host sets the callback with setCallback and may call
 * preselectCategory. The embedded layout gets its category lists and lookups, and makes its
 * additions, through the Delegate methods, which all forward to that callback. The app's
 * isBlackTheme flag picks the dialog style in onCreate and decides in onViewCreated whether the
 * two autocomplete fields are restyled. Confirm hands the layout's resolved category to
 * onCategoryChosen, while the Cancel button and a dialog cancel call onDismissed.
 */
package app.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.midabex.homebuh.ColorIds2
import com.midabex.homebuh.HBApp
import com.midabex.homebuh.ResourceIds
import com.midabex.homebuh.ResourceIds2
import com.midabex.homebuh.Styles
import com.midabex.newhomebuh.domain.models.CategoryModel
import com.midabex.newhomebuh.presentation.customview.autotext.CategoryLayout

class CategorySheet : BottomSheetDialogFragment(), CategoryLayout.Delegate {

    /**
     * Set by the host through setCallback; while it is null, every delegate query returns null and
     * every add, choice or dismissal call is dropped.
     */
    private var callback: Callback? = null
    /**
     * Read by setupCategoryLayout, so a category passed to preselectCategory before the view
     * exists is still shown once the view is built.
     */
    private var category: CategoryModel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment adds the returned view to the container
        // itself.
        return inflater.inflate(
            ResourceIds2.categorySheetLayout,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupClickListeners()
        setupCategoryLayout()

        // The cast assumes the application object is HBApp; onCreate reads the same flag to choose
        // the dialog style.
        val isDarkTheme = (context?.applicationContext as HBApp).isBlackTheme
        if (isDarkTheme)
            styleAutoCompleteViews()
    }

    /**
     * If the view already exists, the category is pushed into the layout at once; otherwise the
     * safe call skips the layout and the stored value is applied in setupCategoryLayout.
     */
    fun preselectCategory(category: CategoryModel?) {
        this.category = category
        view?.findViewById<CategoryLayout>(ResourceIds.category_dialog_cl)?.setCategory(category)
    }

    private fun setupClickListeners() {
        requireView().findViewById<TextView>(ResourceIds.categoryDialogCancel).setOnClickListener { view -> onCancelClick(view) }
        requireView().findViewById<TextView>(ResourceIds.categoryDialogConfirm).setOnClickListener { view -> onConfirmClick(view) }
    }

    private fun setupCategoryLayout() {
        requireView().findViewById<CategoryLayout>(ResourceIds.category_dialog_cl).setHints()
        requireView().findViewById<CategoryLayout>(ResourceIds.category_dialog_cl).setupListeners()
        // Applies any category stored by preselectCategory before the view existed, or clears the
        // fields when it is null.
        requireView().findViewById<CategoryLayout>(ResourceIds.category_dialog_cl).setCategory(category)
        requireView().findViewById<CategoryLayout>(ResourceIds.category_dialog_cl).attachDelegate(this)
    }

    private fun onCancelClick(view: View) {
        callback?.onDismissed()
    }

    /**
     * Passes on whatever resolveCategory returns, null included; the sheet does not dismiss itself
     * here.
     */
    private fun onConfirmClick(view: View) {
        callback?.onCategoryChosen(requireView().findViewById<CategoryLayout>(ResourceIds.category_dialog_cl).resolveCategory())
    }

    /**
     * Runs only in the dark theme, giving the category and subcategory fields the popup background
     * for their dropdowns and one colour for both typed text and hint.
     */
    private fun styleAutoCompleteViews() {
        requireView().findViewById<CategoryLayout>(ResourceIds.category_dialog_cl)
            .findViewById<AutoCompleteTextView>(ResourceIds.categoryAutoText).apply {
                setDropDownBackgroundResource(ColorIds2.popupBackground)
                val color = ResourcesCompat.getColor(resources, ColorIds2.textColor, null)
                setTextColor(color)
                setHintTextColor(color)
            }

        requireView().findViewById<CategoryLayout>(ResourceIds.category_dialog_cl)
            .findViewById<AutoCompleteTextView>(ResourceIds.subcategoryAutoText).apply {
                setDropDownBackgroundResource(ColorIds2.popupBackground)
                val color = ResourcesCompat.getColor(resources, ColorIds2.textColor, null)
                setTextColor(color)
                setHintTextColor(color)
            }
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    /**
     * With no callback this returns null, although the Callback version always returns a non-null
     * list.
     */
    override fun getSubCategories(parentId: Int): ArrayList<CategoryModel>? {
        return callback?.getSubCategories(parentId)
    }

    /**
     * Selection changes are ignored; only Confirm reports a category.
     */
    override fun onSelectionChanged(category: CategoryModel?) {}

    override fun getCategoriesByType(type: Int): ArrayList<CategoryModel>? {
        return callback?.getCategoriesByType(type)
    }

    override fun addSubCategory(parentId: Int, name: String, type: Int) {
        callback?.addSubCategory(parentId, name, type)
    }

    override fun addCategory(type: Int, name: String) {
        callback?.addCategory(type, name)
    }

    override fun findCategory(ownerId: Long): CategoryModel? {
        return callback?.findCategory(ownerId)
    }

    /**
     * The style must be set here, before the dialog is created, for it to take effect.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val isDarkTheme = (context?.applicationContext as HBApp).isBlackTheme
        if (isDarkTheme)
            setStyle(
                STYLE_NORMAL,
                Styles.darkTheme
            )
        else
            setStyle(
                STYLE_NORMAL,
                Styles.lightTheme
            )
    }

    /**
     * Clears both the stored and the shown category before notifying the callback, then lets the
     * base class finish the cancel.
     */
    override fun onCancel(dialog: DialogInterface) {
        category = null
        view?.findViewById<CategoryLayout>(ResourceIds.category_dialog_cl)?.clearFocus()
        requireView().findViewById<CategoryLayout>(ResourceIds.category_dialog_cl).setCategory(category)
        callback?.onDismissed()
        super.onCancel(dialog)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Clearing on every dismissal makes a reopened sheet start empty unless preselectCategory is
        // called again.
        category = null
        view?.findViewById<CategoryLayout>(ResourceIds.category_dialog_cl)?.clearFocus()
        requireView().findViewById<CategoryLayout>(ResourceIds.category_dialog_cl).setCategory(category)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Implemented by the host, which receives the final choice or dismissal and supplies and
     * stores the categories the layout works with.
     */
    interface Callback {
        fun onCategoryChosen(category: CategoryModel?)
        fun getCategoriesByType(type: Int): ArrayList<CategoryModel>
        fun onDismissed()
        fun getSubCategories(ownerId: Int): ArrayList<CategoryModel>
        fun addSubCategory(parentId: Int, name: String, type: Int)
        fun addCategory(type: Int, name: String)
        fun findCategory(id: Long): CategoryModel?
    }

    companion object {
        /**
         * Returns a bare sheet; the callback and any preselection are set on it afterwards.
         */
        fun newInstance(): CategorySheet {
            return CategorySheet()
        }
    }


}
