/*
 * Shows the selected account in a field and opens the full list in a bottom-sheet
 * AccountDialogFragment. setActivity must run first, since it supplies the fragment manager,
 * reuses or creates the dialog, then loads the visible accounts and pushes them to it. The
 * dialog's adapter calls back into this view, which fills the field and closes the sheet, or for
 * add opens either PremiumActivity or the editor. The picked account is saved and restored with
 * the view state.
 */
package com.midabex.newhomebuh.presentation.customview.accountspinner

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.midabex.homebuh.HBApp
import com.midabex.homebuh.HomeBuhContract
import com.midabex.homebuh.R
import com.midabex.homebuh.ui.activity.AccountEditor
import com.midabex.homebuh.ui.activity.PremiumActivity
import com.midabex.homebuh.util.AppUtils.mapMenuId
import com.midabex.homebuh.util.Utils
import com.midabex.newhomebuh.data.repository.DatabaseRepository
import com.midabex.newhomebuh.domain.models.Account

import app.common.ViewAnimations

import javax.inject.Inject

class AccountSpinner2 (context: Context, attrs: AttributeSet): LinearLayout(context, attrs), AccountSpinnerAdapter.AccountPickerDelegate {

	@Inject
	lateinit var databaseRepository: DatabaseRepository

	private var dialogFragment: AccountDialogFragment? = null

	private var delegate: SelectionDelegate? = null

	private var selectedAccount: Account? = null

	interface SelectionDelegate {}

	private var activity: AppCompatActivity? = null
	private val accounts = arrayListOf<Account>()

	init {
		HBApp.daggerComponent.inject(this)
		inflate(context, R.layout.account_spinner2, this)
	}

	fun setSelectionDelegate(delegate: SelectionDelegate) {
		this.delegate = delegate
	}

	fun bindArrowClick() {
		findViewById<ImageView>(R.id.imageArrowAccount).setOnClickListener { view: View? ->
			showDialog()
		}
	}

	fun dismissDialog() {
		runCatching {
			ViewAnimations.rotateArrow(findViewById(R.id.imageArrowAccount), false)
			dialogFragment?.run {
				dismiss()
			}
		}
	}

	/**
	 * With no activity or dialog set, only the arrow rotates. show is skipped while the fragment
	 * is already added or visible, and runCatching drops any exception.
	 */
	fun showDialog() {
		runCatching {
			ViewAnimations.rotateArrow(findViewById(R.id.imageArrowAccount), true)
			dialogFragment?.run {
				if (isVisible.not() &&
					isAdded.not()) {
					this@AccountSpinner2.activity?.run {
						show(supportFragmentManager, "account_dialog")
					}
				}
			}
		}
	}

	/**
	 * Every touch release inside this view, including on its children, tries to open the dialog
	 * before normal dispatch continues.
	 */
	override fun dispatchTouchEvent(event: MotionEvent): Boolean {
		if (event.action == MotionEvent.ACTION_UP) {
			showDialog()
		}
		return super.dispatchTouchEvent(event)
	}

	/**
	 * The count is of non-hidden accounts, so three visible ones with no premium flag open
	 * PremiumActivity. Otherwise the editor is started for an insert on the accounts content URI,
	 * with request code 200, and the result goes to the activity.
	 */
	override fun onAddClick() {
		activity?.run {
			if ((applicationContext as HBApp).isPremium.not() &&
				(applicationContext as HBApp).isPremiumForever.not() &&
				accounts.size == 3) {
				startActivity(Intent(this, PremiumActivity::class.java))
			} else {
				val i = Intent()
				i.action = Intent.ACTION_INSERT
				i.data = HomeBuhContract.AccountsContract.contentUri
				i.setClass(this, AccountEditor::class.java)
				startActivityForResult(i, 200)
			}
		}
	}

	fun getCurrentAccount(): Account? {
		return accounts.firstOrNull {
			it.accountName == findViewById<EditText>(R.id.txtName).text.toString()
		}
	}

	override fun onAccountSelected(account: Account) {
		setAccount(account)
		dismissDialog()
	}

	/**
	 * Reached when the sheet is cancelled, through the fragment's onCancel, so the arrow turns
	 * back.
	 */
	override fun onDismiss() {
		dismissDialog()
	}

	fun setAccount(pickedAccount: Account?) {
		pickedAccount?.let {
			findViewById<EditText>(R.id.txtName).setText(it.accountName)
			findViewById<ImageView>(R.id.imageView3).apply {
				setImageDrawable(ContextCompat.getDrawable(context, mapMenuId(Utils.getPositionByImageId(it.image))!!))
				visibility = if (it.image != 0) View.VISIBLE else View.GONE
			}
		}
		// Stored even when null, so a null pick clears the saved selection while the field keeps
		// its last text.
		selectedAccount = pickedAccount
	}

	fun setActivity(activity: AppCompatActivity) {
		this.activity = activity
		// A fragment found under the tag that showDialog uses was kept by the fragment manager and
		// is reused. Otherwise a new one is created with this view as its listener.
		val found = activity.supportFragmentManager.findFragmentByTag("account_dialog") as AccountDialogFragment?
		// the previous dialog is shown or dismissed before the new one is stored
		dialogFragment = found?.run {
			setDelegate(this@AccountSpinner2)
			showDialog()
			this
		} ?: run {
			val created = AccountDialogFragment.newInstance(this)
			dismissDialog()
			created
		}
		refreshAccounts()
	}

	private companion object

	private fun refreshAccounts() {
		setAccounts(true)
	}

	// if selectLastUsed is true then use last used account, else the first one
	private fun setAccounts(selectLastUsed: Boolean) {
		// Hidden accounts are dropped and the rest are ordered by id. With ids 1, 4 and 7, a
		// last-used QR id of 4 picks 4, an id not in the list picks 7, and selectLastUsed false
		// picks 1. An empty result leaves the field as it was.
		val currentAccounts = databaseRepository.userAccounts
			.filter { it.hidden.not() }
			.sortedBy { it.id }
			.toList()
		accounts.clear()
		accounts.addAll(currentAccounts)
		if (accounts.size > 0) {
			setAccount(
				if (selectLastUsed) {
					accounts
						.firstOrNull { it.id == databaseRepository.getLastUsedQrAccountId() }
						?: currentAccounts.last()
				} else {
					accounts.first()
				})
		}
		dialogFragment?.setAccounts(accounts)
	}

	fun reloadAccounts() {
		setAccounts(selectLastUsed = false)
	}

	override fun onSaveInstanceState(): Parcelable? {
		val bundle = Bundle()
		// The account is saved by serialization next to the superclass state. Restore unwraps both
		// and calls setAccount to redraw the field.
		bundle.putSerializable("account", selectedAccount)
		bundle.putParcelable("instanceState", super.onSaveInstanceState())
		return bundle
	}

	override fun onRestoreInstanceState(state: Parcelable?) {
		var viewState: Parcelable? = null
		if (state is Bundle) {
			setAccount(state.getSerializable("account") as? Account)
			viewState = state.getParcelable("instanceState")
		}
		super.onRestoreInstanceState(viewState)
	}
}
