/*
 * Links the account names carried by an SMS journal item to one of the stored accounts, chosen in
 * a spinner. The host sets the journal item and a listener; onCreate injects databaseRepository
 * before the view is built. onViewCreated loads the accounts into the spinner and wires an add
 * button that opens AccountEditor, and when the editor returns, the list reloads and its last
 * entry is selected. Confirm saves a card mapping from each account name of the item to the
 * selected account and then reports the item through onSelected. Cancel, and every dismissal, call
 * the listener's cancel.
 */
package app.dialogs

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.midabex.homebuh.ColorIds2
import com.midabex.homebuh.HBApp
import com.midabex.homebuh.HomeBuhContract
import com.midabex.homebuh.ResourceIds
import com.midabex.homebuh.ResourceIds2
import com.midabex.homebuh.StringIds
import com.midabex.homebuh.Styles
import com.midabex.homebuh.parcel.AccountItem
import com.midabex.homebuh.ui.activity.AccountEditor
import com.midabex.newhomebuh.data.repository.DatabaseRepository
import com.midabex.newhomebuh.domain.models.sms.JournalSMS

class SmsAccountSheet : BottomSheetDialogFragment() {

    /**
     * Supplied by setJournalItem; while it is null, Confirm does nothing.
     */
    private var journalItem: JournalSMS? = null
    private var listener: Listener? = null
    /**
     * Filled by the Dagger injection at the start of onCreate, which runs before any view method
     * reads it.
     */
    lateinit var databaseRepository: DatabaseRepository
    /**
     * Assigned in onCreateView, before onViewCreated, so the helpers can find views through it.
     */
    private lateinit var mainView: View

    /**
     * Its order matches the spinner rows, because the adapter is built from these names in order;
     * selectedAccountId depends on this.
     */
    private var accounts: ArrayList<AccountItem>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(
            ResourceIds2.accountSheetLayout,
            container, false
        ).also {
            mainView = it
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Sent on every dismissal, including one that follows onSelected.
        listener?.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadAccounts()
        setupAddButton()

        requireView().findViewById<TextView>(ResourceIds.titleText).setText(StringIds.accountSheetTitle)
        requireView().findViewById<Button>(ResourceIds.cancelButton).setOnClickListener { view -> onCancelClicked(view) }
        requireView().findViewById<Button>(ResourceIds.confirmButton).setOnClickListener { view -> onConfirmClicked(view) }

        // Only the dark theme changes the spinner popup background.
        val isDarkTheme = (context?.applicationContext as HBApp).isBlackTheme
        if (isDarkTheme)
            requireView().findViewById<Spinner>(ResourceIds.accountSpinner).setPopupBackgroundResource(ColorIds2.popupBackground)
    }

    private fun loadAccounts() {
        // Replaces the cached list, and the spinner is rebuilt from it; onActivityResult uses this
        // as well after an account is added.
        accounts = databaseRepository.getAccountList()

        setupSpinner()
    }

    private fun setupSpinner() {
        mainView.findViewById<Spinner>(ResourceIds.accountSpinner).adapter =
            ArrayAdapter(context!!, ResourceIds2.spinnerItemLayout, accountNames())

        // An empty list shows the no-accounts text in place of the spinner, and onConfirmClicked
        // checks that text's visibility.
        if (accountNames().isEmpty()) {
            mainView.findViewById<Spinner>(ResourceIds.accountSpinner).visibility = View.INVISIBLE
            mainView.findViewById<TextView>(ResourceIds.noAccountsText).visibility = View.VISIBLE
        }
        else {
            mainView.findViewById<Spinner>(ResourceIds.accountSpinner).visibility = View.VISIBLE
            mainView.findViewById<TextView>(ResourceIds.noAccountsText).visibility = View.INVISIBLE
        }

        // Without premium, no further account can be added once three exist
        if (accounts?.size == 3 && !(activity!!.application as HBApp).isPremium && !(activity!!.application as HBApp).isPremiumForever) {
            // For example, three accounts without isPremium or isPremiumForever hide the button,
            // while two accounts show it.
            mainView.findViewById<ImageButton>(ResourceIds.addAccountButton).visibility = View.GONE
        }
        else
            mainView.findViewById<ImageButton>(ResourceIds.addAccountButton).visibility = View.VISIBLE
    }

    /**
     * Returns an empty list when accounts is null, which setupSpinner treats as having no
     * accounts.
     */
    private fun accountNames(): ArrayList<String> {
        return ArrayList<String>().also { names ->
            accounts?.forEach {
                names.add(it.name)
            }
        }
    }

    private fun setupAddButton() {
        mainView.findViewById<ImageButton>(ResourceIds.addAccountButton).setOnClickListener { openAccountEditor(mainView) }
    }

    /**
     * Opens AccountEditor with an insert action on the accounts content URI and request code 100,
     * which onActivityResult matches.
     */
    private fun openAccountEditor(view: View) {
        val intent = Intent()
        intent.action = Intent.ACTION_INSERT
        intent.data = HomeBuhContract.AccountsContract.contentUri
        intent.setClass(view.context, AccountEditor::class.java)
        startActivityForResult(intent, 100)
    }

    private fun onCancelClicked(view: View) {
        listener?.cancel()
    }


    private fun onConfirmClicked(view: View) {
        // Nothing happens while the no-accounts text is visible, because there is no spinner row
        // to read.
        if (mainView.findViewById<TextView>(ResourceIds.noAccountsText).visibility != View.VISIBLE)
            applySelection()
    }

    private fun applySelection() {
        journalItem?.let {
            // For typeVariant 0 or 1 the single accountName is always saved, while any other value
            // saves nothing.
            when (it.typeVariant) {
                0, 1 -> saveAccount(it.accountName)
                // Variant 2 carries both an incoming and an outgoing account
                2 -> {
                    // Each side is saved only when getCardAccountId returns -1 for it, so a name
                    // that already has an account keeps it.
                    if (!hasAccount(it.accountNameIn))
                        saveAccount(it.accountNameIn)
                    if (!hasAccount(it.accountNameOut))
                        saveAccount(it.accountNameOut)
                }
            }

            // Called for every typeVariant, including values that saved nothing above.
            listener?.onSelected(it)
        }
    }

    private fun hasAccount(accountName: String): Boolean {
        return databaseRepository.getCardAccountId(accountName) != -1
    }

    private fun saveAccount(accountName: String) {
        // Maps the name to the account at the spinner's current position.
        databaseRepository.saveCard(accountName, selectedAccountId())
    }

    /**
     * Looks up the account at the spinner's selected position and returns -1 when accounts is
     * null; for example, position 1 in the list [A, B] gives B's id.
     */
    private fun selectedAccountId(): Int {
        return accounts?.get(
            mainView.findViewById<Spinner>(
                ResourceIds.accountSpinner
            ).selectedItemPosition
        )?.id ?: -1
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful return from the editor reloads the list; the last entry is then
        // selected, so going from two accounts to three selects index 2.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            loadAccounts()
            if (accounts != null && accounts!!.size > 0) {
                mainView.findViewById<Spinner>(ResourceIds.accountSpinner).setSelection(accounts!!.size - 1)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    fun setListener(delegate: Listener) {
        listener = delegate
    }

    fun setJournalItem(journalItem: JournalSMS) {
        this.journalItem = journalItem
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate so that databaseRepository is ready before
        // onViewCreated uses it.
        HBApp.daggerComponent.inject(this)
        super.onCreate(savedInstanceState)

        val isDarkTheme = (context?.applicationContext as HBApp).isBlackTheme
        // Only the dark style is set here; otherwise the default style is kept.
        if (isDarkTheme)
            setStyle(
                STYLE_NORMAL,
                Styles.darkTheme
            )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Implemented by the host: onSelected receives the journal item after its accounts are saved,
     * and cancel is called on the Cancel button and on every dismissal.
     */
    interface Listener {
        fun onSelected(item: JournalSMS)
        fun cancel()
    }
}
