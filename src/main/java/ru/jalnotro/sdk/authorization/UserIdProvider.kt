package ru.jalnotro.sdk.authorization

import ru.jalnotro.sdk.api.Cancellable
import ru.jalnotro.sdk.model.SdkRequestResult

/**
 * Interface is used to get user id
 */
interface UserIdProvider {

    /**
     * Получить user id пользователя, по которому был сделан запрос.
     *
     * @param callback колбэк с результатом.
     * В случае успешного обращения, результирующая строка будет содержать user id.
     * @return объект, позволяющий отменять выполнение запроса.
     */
    fun getUserId(callback: (SdkRequestResult<String>) -> Unit): Cancellable
}
