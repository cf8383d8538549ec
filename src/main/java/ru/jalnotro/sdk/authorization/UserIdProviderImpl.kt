/*
 * Finds the current user's id by reading the subject claim of a JWT access token, and passes it to
 * a callback on the main dispatcher. A cached token is decoded before the coroutine starts. If it
 * carries a subject, that subject is returned. If the token is non-blank but has no subject,
 * WrongTokenException is returned. Only when the cached token is null or blank is a fresh token
 * fetched on Dispatchers.IO. The returned Cancellable cancels the launched coroutine.
 */
package ru.jalnotro.sdk.authorization

import android.util.Base64
import com.google.gson.Gson
import java.nio.charset.Charset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.jalnotro.sdk.api.Cancellable
import ru.jalnotro.sdk.api.FunctionCancellable
import ru.jalnotro.sdk.exception.AuthorizationNotReceivedException
import ru.jalnotro.sdk.exception.WrongTokenException
import ru.jalnotro.sdk.log.LogsManager
import ru.jalnotro.sdk.model.JwtToken
import ru.jalnotro.sdk.model.JwtTokenBody
import ru.jalnotro.sdk.model.SdkRequestResult
import ru.jalnotro.sdk.network.AccessTokenProvider

internal class UserIdProviderImpl(
    private val accessTokenProvider: AccessTokenProvider,
    private val gson: Gson,
    private val logsManager: LogsManager
) : UserIdProvider {


    override fun getUserId(callback: (SdkRequestResult<String>) -> Unit): Cancellable {
        val token = accessTokenProvider.currentAccessToken
        // This decoding runs on the calling thread, so a Base64 or JSON parse failure is thrown
        // from getUserId itself rather than reported through the callback.
        val userIdStored = token?.let { decodeJwtToken(it).guid }

        // Each call builds its own scope with a SupervisorJob, so the callback runs on Main and
        // only this job is cancelled by the returned handle.
        val job = CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
            if (!userIdStored.isNullOrBlank()) {
                logsManager.d("Receive stored user id: $userIdStored")
                callback.invoke(SdkRequestResult.Success(userIdStored))
                return@launch
            }

            if (!token.isNullOrBlank()) {
                logsManager.w("User id not found at the stored token")
                callback.invoke(SdkRequestResult.Error(WrongTokenException()))
                return@launch
            }

            val userIdResult: String? = withContext(Dispatchers.IO) {
                accessTokenProvider.getAccessToken()?.let { decodeJwtToken(it).guid }
            }
            logsManager.d("Receive user id: ${userIdResult ?: "User is not authorized"}")
            // A null id, from either no fetched token or a token without a sub claim, becomes
            // AuthorizationNotReceivedException.
            val result = userIdResult?.let {
                SdkRequestResult.Success(userIdResult)
            } ?: SdkRequestResult.Error(AuthorizationNotReceivedException())
            callback.invoke(result)
        }
        return FunctionCancellable { job.cancel() }
    }

    private fun decodeJwtToken(token: String): JwtToken {
        // The payload is the second dot-separated segment, so for "a.b.c" it is "b". A token with
        // no dot yields a JwtToken whose guid is null.
        val decodedBody = token.split('.').getOrNull(1)?.let { tokenBody ->
            val data: ByteArray = Base64.decode(tokenBody, Base64.URL_SAFE)
            val text = String(data, Charset.defaultCharset())
            gson.fromJson(text, JwtTokenBody::class.java)
        }
        return JwtToken(guid = decodedBody?.sub)
    }
}
