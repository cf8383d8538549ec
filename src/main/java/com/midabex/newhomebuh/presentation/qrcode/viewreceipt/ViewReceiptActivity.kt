/*
 * Screen that shows a scanned receipt. onCreate applies the theme, inflates the layout, starts
 * observing the view model and asks it to load the receipt from the "code" and "itemNum" intent
 * extras. On QrScanned, render fills a fresh ReceiptAdapter and the header fields, and an adapter
 * observer then scrolls the surrounding NestedScrollView toward the requested item once the rows
 * are inserted.
 */
package com.midabex.newhomebuh.presentation.qrcode.viewreceipt

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import app.common.DateUtils
import app.receipt.mapping.ReceiptMapper
import app.ui.base.BaseActivity2
import app.ui.base.state.QrState

import com.midabex.homebuh.HBApp
import com.midabex.homebuh.ResourceIds
import com.midabex.homebuh.ResourceIds2
import com.midabex.homebuh.StringIds
import com.midabex.homebuh.Styles
import com.midabex.newhomebuh.domain.models.qr.qrui.ReceiptItem

import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class ViewReceiptActivity : BaseActivity2<QrState, ReceiptViewModel>() {
    companion object {}

    /**
     * Replaced on every QrScanned render; registerScrollObserver needs it to be set first.
     */
    private var adapter: ReceiptAdapter? = null

    override val viewModel: ReceiptViewModel by lazy {
        ViewModelProvider(this, viewModelFactory)[ReceiptViewModel::class.java]
    }

    override fun render(state: QrState) {
        when (state) {
            is QrState.QrScanned -> {
                // The rows go through ReceiptMapper, while the header fields below are read
                // straight from the raw QRAPI.
                val receiptUi = ReceiptMapper.toReceipt(state.qrApi)
                showItems(receiptUi.items)
                // Each optional field is made visible only when it is present, and nothing here
                // hides it again; a missing field keeps the visibility the layout gives it.
                state.qrApi.user?.let {
                    findViewById<TextView>(`ResourceIds`.receiptUser).apply {
                        text = it
                        visibility = View.VISIBLE
                    }
                }

                findViewById<TextView>(`ResourceIds`.receiptTotal)
                    .text = NumberFormat.getCurrencyInstance(DateUtils.getCurrentLocale())
                    .format(state.qrApi.totalSum)

                state.qrApi.userInn?.let {
                    findViewById<TextView>(`ResourceIds`.receiptInn).apply {
                        text = it
                        visibility = View.VISIBLE
                    }
                }

                state.qrApi.retailPlaceAddress?.let {
                    findViewById<TextView>(`ResourceIds`.receiptAddress).apply {
                        text = it
                        visibility = View.VISIBLE
                    }
                }

                state.qrApi.fiscalSign?.let {
                    findViewById<LinearLayout>(`ResourceIds`.receiptFnLayout).visibility = View.VISIBLE
                    findViewById<TextView>(`ResourceIds`.receiptFn).text = state.qrApi.fiscalSign.toString()
                }
                state.qrApi.fiscalDocumentNumber?.let {
                    findViewById<LinearLayout>(`ResourceIds`.receiptFdLayout).visibility = View.VISIBLE
                    findViewById<TextView>(`ResourceIds`.receiptFd).text = state.qrApi.fiscalDocumentNumber.toString()
                }

                state.qrApi.fiscalDriveNumber?.let {
                    findViewById<LinearLayout>(`ResourceIds`.receiptFactoryRegLayout).visibility = View.VISIBLE
                    findViewById<TextView>(`ResourceIds`.receiptFactoryReg).text = state.qrApi.fiscalDriveNumber
                }

                findViewById<LinearLayout>(`ResourceIds`.receiptOpTypeLayout).visibility = View.VISIBLE
                // Codes 1 to 3 map to their own strings; any other value shows the expense-return
                // label.
                findViewById<TextView>(`ResourceIds`.receiptOpType).text = when(state.qrApi.operationType) {
                    1 -> getString(`StringIds`.operationIncome)
                    2 -> getString(`StringIds`.operationIncomeReturn)
                    3 -> getString(`StringIds`.operationExpense)
                    else -> getString(`StringIds`.operationExpenseReturn)
                }

                findViewById<LinearLayout>(`ResourceIds`.receiptDateTimeLayout).visibility = View.VISIBLE
                // Formatted in UTC with the app's locale as year.month.day hour.minute. A 10-digit
                // value such as 1234567890 becomes 1234567890000 ms before formatting, while a
                // 13-digit value is used as is.
                findViewById<TextView>(`ResourceIds`.receiptDateTime).setText(
                    SimpleDateFormat("yyyy.MM.dd HH.mm", (applicationContext as HBApp).getCurrentLocale()).apply {
                        timeZone = TimeZone.getTimeZone("UTC")
                    }.format(
                        Date(
                                 // values with 13+ digits are already milliseconds, shorter ones are seconds
                                 if (state.qrApi.dateTime.toString().length >= 13) {
                                     state.qrApi.dateTime
                                 } else
                                     state.qrApi.dateTime * 1000
                        )
                    )
                )
            }
            else -> {}
        }
    }

    private fun registerScrollObserver()  {
        adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Fires when the submitted list is inserted. itemNum is one-based, so 0 and 1 both
            // target child 0, and 3 targets child 2.
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                var itemNum:Int = 0
                if(viewModel.itemNum == 0)
                    itemNum = 0
                else {
                    itemNum = viewModel.itemNum!! - 1
                }

                val recyclerView = findViewById<RecyclerView>(`ResourceIds`.receiptRV)

                // Posting defers the lookup until after the RecyclerView has laid out the new
                // rows, so getChildAt can find the target. The scroll then goes to half the
                // child's y, so y 600 scrolls to 300.
                recyclerView.post {
                    val lastChild = recyclerView.getChildAt(itemNum)
                    findViewById<NestedScrollView>(`ResourceIds`.sv)
                        .smoothScrollTo(0, (lastChild.y/2).toInt())
                }
            }
        })
    }

    private fun showItems(items: List<ReceiptItem>) {
        // The highlighted row and the scroll target both come from itemNum. The observer is
        // registered before the adapter is attached and filled, so it sees the insertion from
        // submitItems.
        adapter = ReceiptAdapter(viewModel.itemNum!!)
        registerScrollObserver()

        findViewById<RecyclerView>(`ResourceIds`.receiptRV).adapter = adapter
        adapter!!.submitItems(items)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        HBApp.instance.setupActivity(this@ViewReceiptActivity)

        // setTheme runs before setContentView so that the inflated layout picks up the dark or
        // light style.
        if((applicationContext as HBApp).isBlackTheme)
            setTheme(`Styles`.DarkTheme1)
        else
            setTheme(`Styles`.LightTheme1)

        setContentView(`ResourceIds2`.activityViewReceipt)
        // Observation is set up before loadReceipt, which publishes the state that render handles.
        observeViewModel()
        // getInt returns 0 when the key is missing, so an absent "itemNum" highlights no row and
        // scrolls to the first child.
        viewModel.loadReceipt(intent.extras?.getString("code"),
            intent.extras?.getInt("itemNum")!!)
    }
}
