/*
 * Declares member-injection entry points, one inject overload for each listed target type. Kotlin
 * picks the overload from the argument's static type at compile time. The interface keeps no state
 * and imposes no order in which the overloads must be called.
 */
package app.di

import com.midabex.homebuh.HBApp
import com.midabex.homebuh.ui.activity.BaseNavigationActivity
import com.midabex.homebuh.ui.activity.ExpensesEditor
import com.midabex.homebuh.ui.activity.HomeBuhActivity
import com.midabex.homebuh.ui.activity.TransferEditor
import com.midabex.newhomebuh.presentation.banks.BankListActivity
import com.midabex.newhomebuh.presentation.browser.BrowserActivity
import com.midabex.newhomebuh.presentation.customview.accountspinner.AccountSpinner
import com.midabex.newhomebuh.presentation.customview.accountspinner.AccountSpinner2
import com.midabex.newhomebuh.presentation.customview.autotext.CategoryLayout
import com.midabex.newhomebuh.presentation.qrcode.qreader.QReaderActivity
import com.midabex.newhomebuh.presentation.qrcode.receipt.ReceiptActivity
import com.midabex.newhomebuh.presentation.qrcode.viewreceipt.ViewReceiptActivity
import com.midabex.newhomebuh.presentation.receipts.ReceiptListActivity
import com.midabex.newhomebuh.presentation.smslog.SmsLogPresenter
import app.dialogs.SmsAccountSheet

interface AppInjector {
    fun inject(app: HBApp)

    /**
     * The parameter type is SmsAccountSheet, whatever the parameter name says.
     */
    fun inject(smsAccountScreenHost: SmsAccountSheet)

    fun inject(receiptListActivity: ReceiptListActivity)

    fun inject(bankListActivity: BankListActivity)

    fun inject(homeBuhActivity: HomeBuhActivity)

    fun inject(categoryLayout: CategoryLayout)

    fun inject(qReaderActivity: QReaderActivity)

    fun inject(transferEditor: TransferEditor)

    fun inject(expensesEditor: ExpensesEditor)

    /**
     * This overload and the next share the parameter name activity, so only the declared types
     * ViewReceiptActivity and ReceiptActivity tell them apart.
     */
    fun inject(activity: ViewReceiptActivity)

    fun inject(activity: ReceiptActivity)

    fun inject(browserActivity: BrowserActivity)

    fun inject(accountSpinner: AccountSpinner)

    fun inject(accountSpinner2: AccountSpinner2)

    fun inject(smsLogPresenter: SmsLogPresenter)

    /**
     * A call whose argument is a subtype without its own overload resolves here. The static type
     * decides which overload runs, not the runtime type.
     */
    fun inject(baseNavigationActivity: BaseNavigationActivity)
}
