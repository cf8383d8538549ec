/*
 * A fixed DialogType built from string resources. OK opens the store link through openLink, and a
 * cancel button is shown with no cancel action; the title stays unset.
 */
package ru.jalnotro.sdk.presentation.entity

import ru.jalnotro.sdk.R
import ru.jalnotro.sdk.extension.openLink

internal class NoAppInstalledDialogType : DialogType(
        text = StringProvider.Res(
                R.string.text_app_not_installed
        ),
        okButton = StringProvider.Res(
                R.string.button_download_jalnotro
        ),
        doOkAction = { context -> context.openLink("https://store.example/") },
        cancelButton = StringProvider.Res(
                R.string.button_cancel
        )
)
