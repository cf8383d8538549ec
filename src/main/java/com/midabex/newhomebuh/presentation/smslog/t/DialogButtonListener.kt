/*
 * Adapts a no-argument lambda into a dialog click listener and ignores both the dialog and the
 * button index.
 */
package com.midabex.newhomebuh.presentation.smslog.t

import android.content.DialogInterface

class DialogButtonListener(private val action: () -> Unit) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        action.invoke()
    }
}
