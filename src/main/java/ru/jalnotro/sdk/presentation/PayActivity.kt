/*
 * Bridges a payment order to an activity in another app and reports its result to the payment
 * manager. onCreate reads the SdkOrder extra and forwards it, with the manager's debug flag,
 * through an activity-result launcher. The launcher's callback reports the PayResult or a failure.
 * Every path, including a missing order or a missing target activity, ends in finish.
 */
package ru.jalnotro.sdk.presentation

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import ru.jalnotro.pay.ipc.entity.PayResult
import ru.jalnotro.pay.ipc.entity.SdkOrder
import ru.jalnotro.sdk.R
import ru.jalnotro.sdk.api.SdkApiClientDispatcher
import ru.jalnotro.sdk.exception.OrderTransferException
import ru.jalnotro.sdk.exception.UnknownPaymentException

internal class PayActivity : AppCompatActivity() {

    private val paymentManager = SdkApiClientDispatcher
        .getPaymentManager()

    /**
     * Registered during construction, as the result API requires; a result without a PayResult
     * under "result", including a canceled one, becomes UnknownPaymentException.
     */
    private val storeResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { activityResult ->

        val result = activityResult
            .data
            ?.extras
            ?.getParcelable<PayResult>("result")

        if (result == null) {
            paymentManager.onPaymentFail(
                t = UnknownPaymentException()
            )
        } else {
            paymentManager.onPaymentResult(
                result = result
            )
        }

        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay)
        // Skips the launch after recreation so the order is not sent twice; the pending result
        // still arrives through the launcher.
        if (savedInstanceState != null) return

        val order = intent.extras?.getParcelable<SdkOrder>("market_order")
        if (order != null) {
            val intent = Intent().apply {
                setClassName(
                    JALNOTRO_PACKAGE,
                    JALNOTRO_AUTH_ACTIVITY
                )
                putExtra("market_order", order)
                // The debug flag is read from the payment manager at launch time and sent along
                // with the order.
                putExtra("debug", paymentManager.isDebugPayment())
            }

            try {
                storeResultLauncher.launch(intent)
            } catch (e: ActivityNotFoundException) {
                // Raised when the target app or activity is not present; reported separately from
                // a payment failure.
                paymentManager.onShowPaymentActivityFail()
                finish()
            }
        } else {
            paymentManager.onPaymentFail(
                t = OrderTransferException()
            )
            finish()
        }
    }

    private companion object {

        const val JALNOTRO_PACKAGE = "ru.jalnotro"
        const val JALNOTRO_AUTH_ACTIVITY = "ru.jalnotro.feature.sdkpay.presentation.SdkPayGeneralActivity"
    }
}
