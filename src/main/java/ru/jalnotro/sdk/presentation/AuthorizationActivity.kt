/*
 * Bridges an authorization request to an activity in another app and reports the outcome to the
 * authorization manager. onCreate reads the app id extra and launches the external activity
 * through an activity-result launcher, whose callback reports success or failure. Missing input, a
 * missing target activity and a missing result are each reported through a separate manager call,
 * and every path finishes this activity.
 */
package ru.jalnotro.sdk.presentation

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import ru.jalnotro.auth.ipc.entity.AuthResult
import ru.jalnotro.sdk.R
import ru.jalnotro.sdk.api.SdkApiClientDispatcher
import ru.jalnotro.sdk.exception.AppTransferException
import ru.jalnotro.sdk.exception.UnknownAuthorizationException

internal class AuthorizationActivity : AppCompatActivity() {

    /**
     * Fetched when the activity is constructed, so the dispatcher must be ready before this
     * activity is created.
     */
    private val authorizationManager = SdkApiClientDispatcher
        .getAuthorizationManager()

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity reaches STARTED.
     */
    private val storeResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { activityResult ->

        val result = activityResult
            .data
            ?.extras
            ?.getParcelable<AuthResult>("result")

        // A canceled result, or one without the parcelable "result" extra, is reported as
        // UnknownAuthorizationException.
        if (result == null) {
            authorizationManager.onAuthFailed(
                t = UnknownAuthorizationException()
            )
        } else {
            authorizationManager.onAuthSuccess(
                result = result
            )
        }

        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)
        // After recreation the external activity is already running and its result still arrives
        // through the registered launcher, so launching again would start a second request.
        if (savedInstanceState != null) return

        val authUrl = intent.extras?.getString("app_id")
        if (authUrl != null) {
            val intent = Intent().apply {
                setClassName(
                    JALNOTRO_PACKAGE,
                    JALNOTRO_AUTH_ACTIVITY
                )
                putExtra(
                    AUTH_EXTRA_APP_ID,
                    authUrl
                )
            }

            try {
                storeResultLauncher.launch(intent)
            } catch (e: ActivityNotFoundException) {
                // Thrown when the target app or activity is not present; reported separately from
                // an authorization failure.
                authorizationManager.onShowAuthActivityFail()
                finish()
            }
        } else {
            authorizationManager.onAuthFailed(
                t = AppTransferException()
            )
            finish()
        }
    }

    private companion object {

        const val JALNOTRO_PACKAGE = "ru.jalnotro"
        const val JALNOTRO_AUTH_ACTIVITY = "ru.jalnotro.auth.feature.auth.presentation.SdkAuthActivity"
        const val AUTH_EXTRA_APP_ID = "ru.jalnotro.auth.feature.auth.presentation.app.id"
    }
}
