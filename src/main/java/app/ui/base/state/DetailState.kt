/*
 * The set of detail-screen states is closed. Opened, Restored and Named are plain classes rather
 * than data classes, so two instances with equal payloads are not equal.
 */
package app.ui.base.state

import android.os.Bundle

sealed class DetailState : UiState {
    object Idle : DetailState()
    object Saving : DetailState()
    object Deleting : DetailState()
    object Closed : DetailState()
    object Failed : DetailState()
    object Updated : DetailState()
    object Refreshing : DetailState()
    object Created : DetailState()
    object Cancelled : DetailState()
    object Dismissed : DetailState()
    class Opened(val bundle: Bundle) : DetailState()
    class Restored(val bundle: Bundle) : DetailState()
    class Named(val data: String) : DetailState()
}
