/*
 * A single state that carries a scanned QRAPI value to render.
 */
package app.ui.base.state

import com.midabex.newhomebuh.domain.models.qr.qrapi.QRAPI

sealed class QrState : UiState {
    class QrScanned(val qrApi: QRAPI) : QrState()
}
