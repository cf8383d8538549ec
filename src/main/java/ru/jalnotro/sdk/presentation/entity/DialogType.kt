/*
 * Holds a dialog's texts and button actions as a Serializable value. The title, the cancel button
 * and the cancel action are optional, and the dialog can be cancelled by default.
 */
package ru.jalnotro.sdk.presentation.entity

import android.content.Context
import java.io.Serializable

internal open class DialogType(
        val text: StringProvider,
        val okButton: StringProvider,
        val doOkAction: (Context) -> Unit,
        val title: StringProvider? = null,
        val cancelButton: StringProvider? = null,
        val doCancelAction: ((Context) -> Unit)? = null,
        val cancellable: Boolean = true
) : Serializable {
    companion object {
        private const val serialVersionUID: Long = -1
    }
}
