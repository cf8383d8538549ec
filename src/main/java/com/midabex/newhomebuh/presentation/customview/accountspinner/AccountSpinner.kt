/*
 * Expands and collapses an inline account list under a name field, and the list's adapter calls
 * back into this view. Accounts come from the injected repository when the view is built, and the
 * last one is shown. A tap on the field, icon, arrow or row toggles the list. Picking a row fills
 * the field, collapses the list and tells the SpinnerListener, while pressing add only asks the
 * listener to check the account limit. The expanded flag must stay in step with whether the
 * carousel is attached to linearLayout, because show and hide each act only from the opposite
 * state.
 */
package com.midabex.newhomebuh.presentation.customview.accountspinner

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager

import com.google.android.material.textfield.TextInputLayout
import com.midabex.homebuh.HBApp
import com.midabex.homebuh.R
import com.midabex.homebuh.util.AppUtils.mapMenuId
import com.midabex.homebuh.util.Utils
import com.midabex.newhomebuh.data.repository.DatabaseRepository
import com.midabex.newhomebuh.domain.models.Account

import app.common.ViewAnimations

import javax.inject.Inject

class AccountSpinner (
    context: Context,
    attrs: AttributeSet
) : LinearLayout(context, attrs), AccountSpinnerAdapter.AccountPickerDelegate {
    interface SpinnerListener {
        fun onLimitChecked(limitExceeded: Boolean)
        fun onAccountChosen(pickedAccount: Account)
    }

    @Inject
    lateinit var databaseRepository: DatabaseRepository

    private var expanded = false

    private val adapter = AccountSpinnerAdapter(this)

    private var accounts = arrayListOf<Account>()

    private var listener: SpinnerListener? = null

    // the list is detached from the layout while collapsed, so its reference is kept here
    private val carousel by lazy { findViewById<RecyclerView>(R.id.carousel) }

    /**
     * Injection runs first because loadAccounts reads databaseRepository, and inflation runs
     * before carousel is first read so the lazy lookup finds it.
     */
    init {
        HBApp.daggerComponent.inject(this)
        inflate(context, R.layout.account_spinner, this)
        carousel.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        carousel.adapter = adapter
        findViewById<ImageView>(R.id.imageArrowAccount).setOnClickListener { view: View? ->
            toggleDropdown()
        }
        findViewById<EditText>(R.id.txtName).setOnClickListener { view: View? ->
            toggleDropdown()
        }
        findViewById<ImageView>(R.id.imageView3).setOnClickListener { view: View? ->
            toggleDropdown()
        }
        findViewById<LinearLayout>(R.id.linearLayout).setOnClickListener { view: View? ->
            toggleDropdown()
        }
        findViewById<TextInputLayout>(R.id.account_input).setOnClickListener { view: View? ->
            toggleDropdown()
        }
        loadAccounts()
        // The removal is posted, so the carousel is detached after the current pass and the list
        // starts collapsed, matching expanded being false.
        findViewById<LinearLayout>(R.id.linearLayout).post {
            findViewById<LinearLayout>(R.id.linearLayout).removeView(
                carousel
            )
        }
    }

    /**
     * Reports exceeded only when neither premium flag is set and the unfiltered repository list
     * holds exactly three accounts; nothing is opened here.
     */
    override fun onAddClick() {
        listener?.let {
            it. onLimitChecked(
                ((context.applicationContext) as HBApp).isPremium.not() &&
                        (context.applicationContext as HBApp).isPremiumForever.not() &&
                        accounts.size == 3)
        }
    }

    /**
     * Matches by the name shown in txtName, so the first account with that name wins and null is
     * returned when none matches.
     */
    fun getCurrentAccount(): Account? {
        accounts.forEach {
            if (it.accountName == findViewById<EditText>(R.id.txtName).text.toString())
                return it
        }
        return null
    }

    override fun onAccountSelected(account: Account) {
        setAccount(account)
        hideDropdown()
        listener?.onAccountChosen(account)
    }

    fun hideDropdown() {
        if (expanded) {
            expanded = false
            ViewAnimations.rotateArrow(findViewById(R.id.imageArrowAccount), false)
            TransitionManager.beginDelayedTransition(
                parent as ViewGroup,
                AutoTransition()
            )
            findViewById<LinearLayout>(R.id.linearLayout).removeView(carousel)
        }
    }

    fun showDropdown() {
        if (expanded.not()) {
            expanded = true
            ViewAnimations.rotateArrow(findViewById(R.id.imageArrowAccount), true)
            // Removing first means the carousel has no parent before addView; any exception from
            // addView is still dropped by runCatching.
            findViewById<LinearLayout>(R.id.linearLayout).removeView(carousel)
            TransitionManager.beginDelayedTransition(
                parent as ViewGroup,
                AutoTransition()
            )
            runCatching { findViewById<LinearLayout>(R.id.linearLayout).addView(carousel) }
        }
    }

    fun toggleDropdown() {
        if (expanded) {
            hideDropdown()
        } else {
            showDropdown()
        }
    }

    /**
     * Replaces the list with the repository's accounts and shows the last one, for example index 2
     * of three; an empty list leaves the field unchanged.
     */
    fun loadAccounts() {
        accounts = databaseRepository.userAccounts

        adapter.setAccounts(accounts)
        if (accounts.size > 0) {
            setAccount(accounts[accounts.size - 1])
        }
    }

    /**
     * A null account changes nothing. The !! throws if mapMenuId returns null for the image's
     * position, and an image of 0 hides the icon.
     */
    fun setAccount(pickedAccount: Account?)
    {
        pickedAccount?.let {
            findViewById<EditText>(R.id.txtName).setText(it.accountName)
            findViewById<ImageView>(R.id.imageView3).apply {
                setImageDrawable(ContextCompat.getDrawable(context, mapMenuId(Utils.getPositionByImageId(it.image))!!))
                visibility = if (it.image == 0) View.GONE else View.VISIBLE
            }
        }
    }

    override fun onDismiss() {
    }
}
