/*
 * Context helpers for three jobs: building an explicit service intent from an action, opening a
 * link in whatever activity handles it, and starting an activity chosen by a reified type
 * parameter.
 */
package ru.jalnotro.sdk.extension

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri

internal fun Context.getServiceStartIntent(action: String): Intent? {
    val intent = Intent(action)
    return packageManager
        .queryIntentServices(intent, 0)
        .takeIf { it.isNotEmpty() }
        ?.let { resolveInfo ->
            Intent(intent).apply {
                // When several services match, the first resolved one is used. It returns null
                // when none match.
                component = resolveInfo[0].serviceInfo.run {
                    ComponentName(packageName, name)
                }
            }
        }
}

internal fun Context.openLink(link: String) {
    Intent(Intent.ACTION_VIEW, Uri.parse(link)).let { intent ->
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // A missing handler is only printed, so the caller gets no signal that nothing opened.
            e.printStackTrace()
        }
    }
}

/**
 * intentBlock runs on the explicit intent before it starts, for example to add extras.
 */
internal inline fun <reified T : Activity> Context.startActivity(
    intentBlock: Intent.() -> Unit,
) {
    startActivity(
        Intent(this, T::class.java).apply(intentBlock)
    )
}

internal inline fun <reified T : Activity> Context.startActivity() {
    startActivity(Intent(this, T::class.java))
}
