/*
 * Arguments carries a Bundle and Showing wraps a paging LoadState. The other six states are
 * singleton objects.
 */
package app.ui.base.state

import android.os.Bundle
import com.midabex.newhomebuh.presentation.receipts.paging.LoadState

sealed class ReceiptState : UiState {
    class Arguments(val bundle: Bundle) : ReceiptState()
    object Initial : ReceiptState()
    object Scanned : ReceiptState()
    class Showing(val state: LoadState) : ReceiptState()
    object Hidden : ReceiptState()
    object Dismissed : ReceiptState()
    object Cleared : ReceiptState()
    object Start : ReceiptState()
}
