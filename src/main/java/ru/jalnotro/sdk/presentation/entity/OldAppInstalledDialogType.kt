/*
 * Uses the same buttons and store link as NoAppInstalledDialogType and differs only in its body
 * text resource. No title or cancel action is passed, so those defaults apply.
 */
package ru.jalnotro.sdk.presentation.entity

import ru.jalnotro.sdk.R
import ru.jalnotro.sdk.extension.openLink

internal class OldAppInstalledDialogType : DialogType(
        text = StringProvider.Res(
                R.string.text_app_old_app_installed
        ),
        okButton = StringProvider.Res(
                R.string.button_download_jalnotro
        ),
        doOkAction = { context -> context.openLink("https://store.example/") },
        cancelButton = StringProvider.Res(
                R.string.button_cancel
        )
)
