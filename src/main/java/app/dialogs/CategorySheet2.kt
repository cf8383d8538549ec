/*
 * Bottom sheet that lets the user pick a category for one JournalSMS and sends the choice back
 * through a CategorySheetInterface. The caller passes the SMS with setJournalSms and the host with
 * setListener before the view is built. onCreate picks the sheet style from HBApp.isBlackTheme.
 * onViewCreated then wires the Cancel and Apply links and sets up the CategoryLayout. The sheet
 * registers itself as the layout's Delegate, so every category lookup or addition the layout makes
 * is passed on to the listener. Apply resolves the layout's current entry against the SMS's
 * typeVariant. Cancel, and any dismissal, clear the layout's focus and selection.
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
import com.midabex.homebuh.R
import com.midabex.homebuh.ResourceIds2
import com.midabex.homebuh.Styles
import com.midabex.newhomebuh.domain.models.CategoryModel
import com.midabex.newhomebuh.domain.models.sms.JournalSMS
import com.midabex.newhomebuh.presentation.customview.autotext.CategoryLayout

class CategorySheet2 : BottomSheetDialogFragment(), CategoryLayout.Delegate {

    /**
     * Null until setListener runs; every use is a safe call, so without a listener the link taps
     * do nothing and delegate lookups return null.
     */
    private var listener: CategorySheetInterface? = null
    /**
     * Must be set before Apply is tapped, because the Apply handler unwraps it with !! and throws
     * if it is null.
     */
    private var journalSms: JournalSMS? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupButtons()
        setupCategoryLayout()
        // This is the same theme check as onCreate; the dark theme also recolours both
        // autocomplete fields inside the layout.
        if ((context?.applicationContext as HBApp).isBlackTheme)
            bindColorIdsWhenDarkTheme()
    }

    private fun setupButtons() {
        requireView().findViewById<TextView>(R.id.linkCancel).setOnClickListener {
            listener?.onCancelled()
        }
        requireView().findViewById<TextView>(R.id.linkApply).setOnClickListener {
            // The layout is read at tap time, so the category reported is whatever the fields hold
            // at that moment, resolved for the SMS's typeVariant.
            listener?.onCategorySelected(
                requireView().findViewById<CategoryLayout>(R.id.categoryLayout)
                    .resolveCategory(journalSms!!.typeVariant),
                journalSms
            )
        }
    }

    private fun setupCategoryLayout() {
        requireView().findViewById<CategoryLayout>(R.id.categoryLayout).apply {
            setHints()
            setupListeners()
            // Runs only when an SMS was set beforehand; otherwise the layout is given no category
            // type here.
            journalSms?.apply { setCategoryType(typeVariant) }
            // Registers this fragment as the layout's Delegate, so the layout reads and
            // edits categories through the listener.
            attachDelegate(delegate = this@CategorySheet2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(ResourceIds2.resIdV, container, false)

    fun setListener(delegate: CategorySheetInterface) {
        this.listener = delegate
    }

    /**
     * setStyle must be called here, before the dialog is created, for the chosen theme to take
     * effect.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if ((context?.applicationContext as HBApp).isBlackTheme) {
            setStyle(STYLE_NORMAL, Styles.darkTheme)
        } else {
            setStyle(STYLE_NORMAL, Styles.lightTheme)
        }
    }

    fun setJournalSms(journalItem: JournalSMS) {
        this.journalSms = journalItem
    }

    /**
     * A back press or outside touch clears the layout's focus and selection, then sends the same
     * onCancelled that the Cancel link sends.
     */
    override fun onCancel(dialog: DialogInterface) {
        view?.findViewById<CategoryLayout>(R.id.categoryLayout)?.clearFocus()
        view?.findViewById<CategoryLayout>(R.id.categoryLayout)!!.setCategory(null)
        listener?.onCancelled()
        super.onCancel(dialog)
    }

    private fun bindColorIdsWhenDarkTheme() {
        (requireView().findViewById<CategoryLayout>(R.id.categoryLayout)
            .findViewById<AutoCompleteTextView>(R.id.editMain)).apply {
                setDropDownBackgroundResource(ColorIds2.dropDownBackground)
                setTextColor(ResourcesCompat.getColor(resources, ColorIds2.textColor, null))
                setHintTextColor(ResourcesCompat.getColor(resources, ColorIds2.textColor, null))
            }
        (requireView().findViewById<CategoryLayout>(R.id.categoryLayout)
            .findViewById<AutoCompleteTextView>(R.id.editSub)).apply {
                setDropDownBackgroundResource(ColorIds2.dropDownBackground)
                setTextColor(ResourcesCompat.getColor(resources, ColorIds2.textColor, null))
                setHintTextColor(ResourcesCompat.getColor(resources, ColorIds2.textColor, null))
            }
    }

    /**
     * The Delegate lookups go straight to the listener and return null when no listener is set.
     */
    override fun getCategoriesByType(type: Int) = listener?.getCategories(type)
    override fun getSubCategories(type: Int) = listener?.getSubcategories(type)
    /**
     * Passes type, name and parentID through unchanged to the listener's addCategory.
     */
    override fun addSubCategory(type: Int, name: String, parentID: Int) {
        listener?.addCategory(type, name, parentID)
    }

    override fun addCategory(type: Int, name: String) {
        listener?.renameCategory(type, name)
    }

    override fun findCategory(id: Long) = listener?.findCategory(id)
    override fun onSelectionChanged(category: CategoryModel?) {}

    override fun onDestroyView() {
        super.onDestroyView()
    }
    /**
     * Leaves the layout with no selected category after any kind of dismissal, and not only after
     * a cancel.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        view?.findViewById<CategoryLayout>(R.id.categoryLayout)?.clearFocus()
        view?.findViewById<CategoryLayout>(R.id.categoryLayout)!!.setCategory(null)
    }

    companion object

    /**
     * Implemented by the host: two callbacks that report the result, plus the category reads and
     * writes that the Delegate methods pass on.
     */
    interface CategorySheetInterface {
        fun onCategorySelected(category: CategoryModel?, journalSms: JournalSMS?)
        fun onCancelled()
        fun getCategories(type: Int): ArrayList<CategoryModel>
        fun getSubcategories(category: Int): ArrayList<CategoryModel>
        fun addCategory(type: Int, categoryName: String, parentID: Int)
        fun renameCategory(type: Int, categoryName: String)
        fun findCategory(id: Long): CategoryModel?
    }
}
