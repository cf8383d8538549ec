/*
 * Shows a Material alert dialog described by a DialogType passed in the intent, hosted in its own
 * activity so it can be opened from any Context. getIntent builds the launching intent, and
 * onCreate reads the type lazily and wires its buttons to the type's actions, finishing the
 * activity after each action. finish is overridden to suppress the closing animation.
 */
package ru.jalnotro.sdk.presentation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import androidx.appcompat.app.AppCompatActivity
import ru.jalnotro.sdk.R
import ru.jalnotro.sdk.presentation.entity.DialogType

internal class ErrorDialogActivity : AppCompatActivity(R.layout.activity_error_dialog) {

    companion object {
        private const val EXTRA_DIALOG_TYPE = "ru.jalnotro.sdk.presentation.DIALOG_TYPE"

        /**
         * FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-activity Context; the
         * DialogType is stored as a Serializable extra.
         */
        fun getIntent(context: Context, dialog: DialogType): Intent {
            return Intent(context, ErrorDialogActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra(EXTRA_DIALOG_TYPE, dialog)
            }
        }
    }

    private val dialogType by lazy {
        // Cast without a null check, so the activity must be started with an intent built by
        // getIntent.
        intent.getSerializableExtra(EXTRA_DIALOG_TYPE) as DialogType
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val builder = MaterialAlertDialogBuilder(this)

        // The title and cancel button are optional and left out when null; the positive button is
        // always added.
        dialogType.title?.let {
            builder.setTitle(it.getString(this))
        }

        builder.setMessage(dialogType.text.getString(this))

        builder.setPositiveButton(dialogType.okButton.getString(this)) { _, _ ->
            dialogType.doOkAction.invoke(this)
            finish()
        }

        dialogType.cancelButton?.let {
            builder.setNegativeButton(it.getString(this)) { _, _ ->
                dialogType.doCancelAction?.invoke(this)
                finish()
            }
        }
        builder.setCancelable(dialogType.cancellable)

        // For a cancellable dialog, dismissing it or tapping the root view finishes the activity;
        // the isFinishing check skips a second finish when a button handler has already called it.
        if (dialogType.cancellable) {
            builder.setOnDismissListener {
                if (!isFinishing) {
                    finish()
                }
            }
            findViewById<View>(R.id.root)!!.setOnClickListener {
                finish()
            }
        }

        builder.show()
    }
}
