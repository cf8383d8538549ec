/*
 * Publishes the progress of an SMS import as integer states to java.util.Observable observers.
 * showSmsState and showNoSmsState start an import only from the idle state -1, announce 4 at once,
 * and afterwards announce 5 and then the import result; the dismiss and error methods move the
 * state on from there. The state is kept in the companion object, so every instance shares it.
 */
package app.receipt.sms

import com.midabex.newhomebuh.data.repository.DatabaseRepository
import java.util.Observable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SmsLoadingObserver(
    private val repository: DatabaseRepository,
    private val repositoryImpl: SmsSyncRepository,
) : Observable() {

    companion object {
        /**
         * -1 is the only state from which an import can start; setCurrentState can put it back
         * there without notifying observers.
         */
        private var currentState = -1
        fun setCurrentState(state: Int) {
            currentState = state
        }
    }

    private fun setState(state: Int) {
        if (currentState != state) {
            currentState = state
            // Without setChanged, notifyObservers delivers nothing. Setting the same state again
            // notifies no one.
            setChanged()
            this.notifyObservers(currentState)
        }
    }

    fun showSmsState() {
        if (currentState == -1) {
            setState(4)
            CoroutineScope(Dispatchers.Main).launch {
                val loadResult = repositoryImpl.importNewSms()
                // If the import reports 2 but unshown messages are already in the database, 1 is
                // shown instead.
                val newState = if (loadResult == 2 && repository.getUnshownSmsCount() > 0) {
                    // ошибка загрузки, но в базе уже есть непоказанные сообщения
                    1
                } else {
                    loadResult
                }
                withContext(Dispatchers.Main) {
                    // Passing through 5 means the final value is still delivered when it equals
                    // the state held before, such as 4.
                    setState(5)
                    setState(newState)
                }
            }
        }
    }

    fun showNoSmsState() {
        if (currentState == -1) {
            setState(4)
            CoroutineScope(Dispatchers.IO).launch {
                val loadResult = repositoryImpl.importOldSmsWithNotification()
                val newState = if (loadResult == 2 && repository.getUnshownSmsCount() > 0) {
                    // ошибка загрузки, но в базе уже есть непоказанные сообщения
                    1
                } else {
                    loadResult
                }
                // The import runs on the IO dispatcher, but observers are notified on the main
                // thread.
                withContext(Dispatchers.Main) {
                    setState(5)
                    setState(newState)
                }
            }
        }
    }

    /**
     * Only a current state of 3 counts as success; any other state ends as 2, the error state,
     * here and in dismissTopSheet.
     */
    fun dismissBottomSheet() {
        setState(
            if (currentState == 3) 1 else 2
        )
    }

    fun markError() {
        setState(2)
    }

    fun dismissTopSheet() {
        setState(
            if (currentState == 3) 0 else 2
        )
    }
}
