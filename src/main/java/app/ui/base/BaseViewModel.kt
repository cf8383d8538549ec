/*
 * Exposes persistent state, message string ids and one-shot states as LiveData. publish assigns
 * value directly, so callers must be on the main thread.
 */
package app.ui.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import app.common.SingleLiveEvent
import app.ui.base.state.UiState

abstract class BaseViewModel<S : UiState> : ViewModel() {

    open val state = MutableLiveData<S>()
    open val messages = SingleLiveEvent<Int>()
    open val events = SingleLiveEvent<S>()

    protected fun publish(liveData: MutableLiveData<S>, state: S) {
        liveData.value = state
    }
}
