/*
 * Passes the cancelled DialogInterface through to the lambda, so one handler can close or inspect
 * the dialog that raised the event.
 */
package com.midabex.newhomebuh.presentation.smslog.t

import android.content.DialogInterface

/**
 * OnCancel listener calling a lambda
 */
class DialogCancelListener(
    private val listener: (DialogInterface) -> Unit
) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {
        listener.invoke(dialog)
    }
}
