/*
 * Passes the dialog to the lambda and drops the button index, so every button the listener is
 * attached to triggers the same action.
 */
package com.midabex.newhomebuh.presentation.smslog.t

import android.content.DialogInterface

/**
 * Click listener calling a lambda
 */
class DialogClickListener(
    private val listener: (DialogInterface) -> Unit
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        listener.invoke(dialog)
    }
}
