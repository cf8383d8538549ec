/*
 * Shows a consent screen from activity_permission_dialog. The agree button asks
 * SystemPermissionsManager for the floating-window permission and then closes the screen; the
 * disagree button only closes it. Both permission helpers are built lazily on the first agree tap,
 * so nothing is created if the user declines.
 */
package ru.jalnotro.sdk.presentation.permission

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import ru.jalnotro.sdk.R
import ru.jalnotro.sdk.permission.MiuiPermissionsProvider
import ru.jalnotro.sdk.permission.SystemPermissionsManager

class PermissionDialogActivity : AppCompatActivity(R.layout.activity_permission_dialog) {

    private val miuiPermissionsProvider by lazy {
        MiuiPermissionsProvider(application.applicationContext)
    }

    private val systemPermissionsManager by lazy {
        SystemPermissionsManager(miuiPermissionsProvider)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // finish() comes straight after the request call, without waiting for any result.
        findViewById<View>(R.id.bAgree)!!.setOnClickListener {
            requestAppPermissions()
            finish()
        }
        findViewById<View>(R.id.bNotAgree)!!.setOnClickListener {
            finish()
        }
    }

    private fun requestAppPermissions() {
        systemPermissionsManager.requestFloatingWindowPermission()
    }

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK lets callers start this activity from a non-activity context,
         * such as the application context.
         */
        fun getIntent(context: Context) =
            Intent(context, PermissionDialogActivity::class.java).also {
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
    }
}
