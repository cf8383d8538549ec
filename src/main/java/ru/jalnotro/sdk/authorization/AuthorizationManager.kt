package ru.jalnotro.sdk.authorization

import ru.jalnotro.auth.ipc.entity.AuthResult
import ru.jalnotro.sdk.api.ListenerDisposer
import ru.jalnotro.sdk.model.BazarUser

/**
 * This interface provides access to manage authotization
 *
 */
interface AuthorizationManager {

    /**
     * Метод позволяет получить выбранного пользователя.
     */
    fun getSelectedUser(): BazarUser?

    /**
     * Метод позволяет получить выбранного пользователя.
     * @param loginIfAbsent флаг, обозначающий, что в случае отсутствия авторизованного пользователя на устройстве,
     * необходимо отображение авторизации.
     */
    fun getSelectedUserFromMarket(
        loginIfAbsent: Boolean = true,
        onUserChanged: (BazarUser?) -> Unit
    )

    /**
     * Метод позволяет получить access token выбранного пользователя.
     */
    fun getAccessToken(onGetToken: (String?) -> Unit)

    /**
     * Метод позволяет получить актуальный access token выбранного пользователя.
     */
    fun getRefreshedAccessToken(onGetRefreshedToken: (String?) -> Unit)

    /**
     * Metod allows to get ready current access token without any requests
     */
    fun getCurrentAccessToken(): String?

    /**
     * Подписка на изменение пользователя.
     */
    fun addOnUserChangeListener(onUserChanged: (BazarUser?) -> Unit): ListenerDisposer

    /** Обработка ошибки авторизации */
    fun onAuthFailed(t: Throwable)

    /** Обработка успешной авторизации. */
    fun onAuthSuccess(result: AuthResult)

    /** Обработка ошибки запуска активити для авторизации. */
    fun onShowAuthActivityFail()
}
