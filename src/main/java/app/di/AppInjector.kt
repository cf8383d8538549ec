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

/**
 * Field-injection entry points for objects created outside the injector, such as the application,
 * activities, views, a sheet and a presenter. Each method fills the dependencies of the given
 * instance, so it must run before that instance uses them.
 */
interface AppInjector {
    fun injectApp(app: HBApp)

    /**
     * The parameter type is SmsAccountSheet, whatever the method name says.
     */
    fun injectScreenHost(smsAccountScreenHost: SmsAccountSheet)

    fun injectReceiptListActivity(receiptListActivity: ReceiptListActivity)

    fun injectBankListActivity(bankListActivity: BankListActivity)

    fun injectHomeBuhActivity(homeBuhActivity: HomeBuhActivity)

    fun injectCategoryLayout(categoryLayout: CategoryLayout)

    fun injectQReaderActivity(qReaderActivity: QReaderActivity)

    fun injectTransferEditor(transferEditor: TransferEditor)

    fun injectExpensesEditor(expensesEditor: ExpensesEditor)

    fun injectViewReceiptActivity(activity: ViewReceiptActivity)

    fun injectReceiptActivity(activity: ReceiptActivity)

    fun injectBrowserActivity(browserActivity: BrowserActivity)

    fun injectAccountSpinner(accountSpinner: AccountSpinner)

    fun injectAccountSpinner2(accountSpinner2: AccountSpinner2)

    fun injectSmsLogPresenter(smsLogPresenter: SmsLogPresenter)

    fun injectBaseNavigationActivity(baseNavigationActivity: BaseNavigationActivity)
}
