/*
 * Shows the account list in a bottom sheet and relays the user's picks to one listener. The
 * adapter reports taps to this fragment, which forwards add and select callbacks to the listener.
 * setAccounts copies the given list into the fragment before handing it to the adapter, and
 * onViewCreated attaches that adapter to the sheet's RecyclerView. Cancelling the sheet is
 * reported to the listener as onDismiss.
 */
package com.midabex.newhomebuh.presentation.customview.accountspinner

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.midabex.homebuh.R
import com.midabex.newhomebuh.domain.models.Account

class AccountDialogFragment(private var listener: AccountSpinnerAdapter.AccountPickerDelegate? = null) : BottomSheetDialogFragment(), AccountSpinnerAdapter.AccountPickerDelegate {

	companion object {
		fun newInstance(delegate: AccountSpinnerAdapter.AccountPickerDelegate?) = AccountDialogFragment(delegate)
	}

	private val accounts = mutableListOf<Account>()

	/**
	 * Created with this fragment as its delegate, so adapter callbacks pass through the overrides
	 * below.
	 */
	private val adapter = AccountSpinnerAdapter(this)

	override fun onAddClick() {
		listener?.run {
			onAddClick()
		}
	}

	override fun onAccountSelected(account: Account) {
		listener?.run {
			onAccountSelected(account)
		}
	}

	/**
	 * An existing listener is kept, and the given delegate is stored only when none is set; the
	 * adapter is pointed back at this fragment either way.
	 */
	fun setDelegate(delegate: AccountSpinnerAdapter.AccountPickerDelegate) {
		listener ?: run {
			listener = delegate
		}
		adapter.setDelegate(this)
	}

	fun setAccounts(list: List<Account>) {
		accounts.clear()
		accounts.addAll(list)
		adapter.setAccounts(accounts)
	}

	override fun onDismiss() {
	}

	override fun onCancel(dialog: DialogInterface) {
		super.onCancel(dialog)
		listener?.onDismiss()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.account_dialog, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		requireView().findViewById<RecyclerView>(R.id.accountRecyclerView).adapter = adapter
	}
}
