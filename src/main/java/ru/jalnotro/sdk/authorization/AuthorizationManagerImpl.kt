/*
 * Obtains the current user and access token from a separately installed authorization service over
 * a bound IPC connection and passes the result to callers. Each public request queues a one-shot
 * callback in AccessTokenListenersContainer and calls connectToMarket. connectToMarket either
 * binds the service or, if already bound, runs fetchToken on an IO coroutine. fetchToken maps the
 * service's result code to success, the login screen, a permission dialog or failure. Every
 * outcome except opening the login screen ends in notifyToken, which updates lastUser, flushes the
 * queued callbacks and tells user-change subscribers when the msisdn changed.
 */
package ru.jalnotro.sdk.authorization

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ru.jalnotro.auth.ipc.IAuthCallback
import ru.jalnotro.auth.ipc.IAuthService
import ru.jalnotro.auth.ipc.entity.AuthResult
import ru.jalnotro.sdk.api.FunctionListenerDisposer
import ru.jalnotro.sdk.api.ListenerDisposer
import ru.jalnotro.sdk.extension.getServiceStartIntent
import ru.jalnotro.sdk.log.LogsManager
import ru.jalnotro.sdk.model.BazarUser
import ru.jalnotro.sdk.presentation.AuthorizationActivity
import ru.jalnotro.sdk.presentation.ErrorDialogActivity
import ru.jalnotro.sdk.presentation.entity.NoAppInstalledDialogType
import ru.jalnotro.sdk.presentation.permission.PermissionDialogActivity

/**
 * Manages all authoriztion stuff
 */
internal class AuthorizationManagerImpl(
    private val applicationContext: Context,
    private val appId: String,
    private val logsManager: LogsManager,
    private val loggingCoroutineExceptionHandler: CoroutineExceptionHandler,
) : AuthorizationManager {
    /**
     * Set when the binding connects and cleared on disconnect; isConnectedToMarket only checks
     * this for null.
     */
    private var remoteAuth: IAuthService? = null
    private val accessTokenListeners = AccessTokenListenersContainer()
    private val job: Job = Job()
    /**
     * fetchToken coroutines run here on Dispatchers.IO, so the remote getAuthData call never
     * blocks the caller's thread.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO + job)
    /**
     * Long-lived subscribers, unlike the one-shot token callbacks; copy-on-write lets notifyToken
     * iterate while others add or remove.
     */
    private val userChangeListener = CopyOnWriteArraySet<(BazarUser?) -> Unit>()

    /**
     * Sent to getAuthData as the refresh flag and reset by every notifyToken, so one refresh
     * request affects only the next completed fetch.
     */
    @Volatile
    private var isNeedRefresh = false // true if sdk is waiting for new token from market

    /** Флаг, указывающий, что происходит подключение к сервису авторизации */
    @Volatile
    private var isConnecting = false

    /** Последний полученный пользователь */
    @Volatile
    private var lastUser: BazarUser? = null

    /**
     * onServiceConnected stores the proxy and fetches at once, so every callback queued while
     * binding is answered by that first fetch.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, binder: IBinder) {
            logsManager.d("Authorization service connected")
            this@AuthorizationManagerImpl.remoteAuth = IAuthService.Stub.asInterface(binder)
            isConnecting = false
            fetchToken()
        }

        // Queued callbacks are not answered here; the next request rebinds because remoteAuth is
        // null and isConnecting is false.
        override fun onServiceDisconnected(componentName: ComponentName) {
            logsManager.d("Authorization service disconnected")
            isConnecting = false
            remoteAuth = null
        }
    }

    override fun getSelectedUser(): BazarUser? {
        return lastUser
    }

    override fun getSelectedUserFromMarket(
        loginIfAbsent: Boolean,
        onUserChanged: (BazarUser?) -> Unit,
    ) {
        // The delivered token is ignored; lastUser is read instead, which notifyToken sets before
        // flushing listeners.
        accessTokenListeners.addListener(loginIfAbsent) {
            onUserChanged.invoke(lastUser)
        }
        connectToMarket()
    }


    override fun getAccessToken(onGetToken: (String?) -> Unit) {
        // This request alone never opens login, but if another queued listener asked for it, code
        // 3 still starts authorization.
        accessTokenListeners.addListener(loginIfAbsent = false, onGetToken = onGetToken)
        connectToMarket()
    }

    override fun getRefreshedAccessToken(onGetRefreshedToken: (String?) -> Unit) {
        accessTokenListeners.addListener(loginIfAbsent = true, onGetRefreshedToken)
        isNeedRefresh = true
        connectToMarket()
    }

    /**
     * Null until a fetch succeeds and again after any failure, since notifyToken rebuilds lastUser
     * each time.
     */
    override fun getCurrentAccessToken(): String? = lastUser?.token

    override fun addOnUserChangeListener(onUserChanged: (BazarUser?) -> Unit): ListenerDisposer {
        userChangeListener.add(onUserChanged)
        // Disposal removes this exact lambda instance; registering the same instance twice keeps
        // one entry.
        return FunctionListenerDisposer { userChangeListener.remove(onUserChanged) }
    }

    override fun onAuthFailed(t: Throwable) {
        logsManager.d("Authorization failed: $t")
        notifyToken(msisdn = null, token = null, null)
    }

    override fun onAuthSuccess(result: AuthResult) {
        // A result with null authData gives null msisdn and token, which notifyToken treats as no
        // user.
        notifyToken(
            msisdn = result.authData?.userId,
            token = result.authData?.token,
            ssoGuid = result.authData?.ssoGuid
        )
    }

    /**
     * If the service is not bound, nothing is started and queued callbacks keep waiting.
     */
    override fun onShowAuthActivityFail() {
        // открываем авторизацию через сервис, результат придёт в authCallback
        remoteAuth?.startAuth(appId, authCallback)
    }

    /** Подключение к сервису + получение токенов, если ранее не подключились */
    private fun connectToMarket() {
        // While a bind is in progress neither branch matches; the listener is already queued and
        // onServiceConnected will fetch for it.
        when {
            isConnectedToMarket() -> {
                // уже есть подключение, сразу получаем токен
                fetchToken()
            }

            !isConnecting -> {
                // A null intent means the service is not resolvable, which is logged as the app
                // not being installed.
                val intent = applicationContext.getServiceStartIntent("ru.jalnotro.auth.ipc.REMOTE_AUTH")
                if (intent != null) {
                    isConnecting = true
                    logsManager.d(
                        "Authorization service connection requested"
                    )
                    // bindService returning false makes check throw, so both a false result and an
                    // exception land in onFailure.
                    runCatching {
                        check(
                            applicationContext.bindService(
                                intent,
                                serviceConnection,
                                Context.BIND_AUTO_CREATE
                            )
                        ) { "Authorization service could not be bound" }
                    }.onFailure { error ->
                        logsManager.d(
                            "Authorization service connection error: $error"
                        )
                        // Cleared so a later request can try binding again.
                        isConnecting = false
                        notifyToken(null, null, null)
                    }
                } else {
                    logsManager.d("Application JalnoTro is not installed")
                    notifyToken(null, null, null)
                    applicationContext.startActivity(
                        ErrorDialogActivity.getIntent(
                            applicationContext,
                            NoAppInstalledDialogType()
                        )
                    )
                }
            }
        }
    }

    /** Получение токена авторизации */
    private fun fetchToken() {
        coroutineScope.launch(loggingCoroutineExceptionHandler) {
            val authResult = runCatching {
                // If the binding dropped since connecting, remoteAuth is null, the result is null
                // and the else branch reports failure.
                remoteAuth?.getAuthData(appId, lastUser?.token, isNeedRefresh)
            }.onFailure {
                logsManager.e(
                    "Failed to getAuthData: $appId, ${lastUser?.ssoGuid}, $isNeedRefresh"
                )
            }.getOrNull()
            // коды: 0 - успех, 3 - требуется вход, 5 - нет разрешения
            when {
                authResult != null && authResult.code == 0 -> {
                    onAuthSuccess(authResult)
                }

                // Code 3 when no queued listener wants login falls to else, so callbacks get null;
                // otherwise they stay queued until the login result arrives.
                authResult?.code == 3 && accessTokenListeners.loginIfAbsent() -> {
                    startAuth()
                }

                authResult?.code == 5 -> {
                    applicationContext.startActivity(PermissionDialogActivity.getIntent(applicationContext))
                    logsManager.d("Permission dialog launch")
                    notifyToken(null, null, null)
                }

                else -> {
                    logsManager.e(
                        "Unknown getAuthData state: ${authResult?.code}, ${authResult?.message}"
                    )
                    notifyToken(null, null, null)
                }
            }
        }
    }

    private fun isConnectedToMarket(): Boolean = remoteAuth != null


    /** Уведомление слушателей о полученном токене */
    private fun notifyToken(msisdn: String?, token: String?, ssoGuid: String?) {
        isNeedRefresh = false
        // Compared before overwriting: a new token for the same msisdn skips subscribers, while
        // msisdn "A" becoming null notifies them with null.
        val needCallUserChangeListener = lastUser?.msisdn != msisdn
        lastUser = if (msisdn.isNullOrBlank() || token.isNullOrBlank()) null else BazarUser(msisdn, token, ssoGuid)
        logsManager.d("Authorization: ${lastUser ?: "empty"}")
        accessTokenListeners.notifyAndClear(accessToken = token)
        if (needCallUserChangeListener) {
            userChangeListener.forEach {
                runCatching {
                    it.invoke(lastUser)
                }
            }
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
     * context, not from an activity.
     */
    private fun startAuth() {
        val intent = Intent(applicationContext, AuthorizationActivity::class.java)
        intent.putExtra("app_id", appId)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        applicationContext.startActivity(intent)
    }

    /**
     * Receives results of startAuth issued by onShowAuthActivityFail: code 0 stores the user, code
     * 5 reports failure then shows the permission dialog, and anything else reports failure.
     */
    private val authCallback = object : IAuthCallback.Stub() {
        override fun onAuthResult(result: AuthResult) {
            logsManager.d("Received AuthResult: $result")
            when (result.code) {
                0 -> {
                    onAuthSuccess(result)
                }

                5 -> {
                    notifyToken(null, null, null)
                    applicationContext.startActivity(PermissionDialogActivity.getIntent(applicationContext))
                }

                else -> notifyToken(null, null, null)
            }
        }
    }
}
