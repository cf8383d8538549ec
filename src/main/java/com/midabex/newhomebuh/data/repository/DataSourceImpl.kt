package com.midabex.newhomebuh.data.repository

import app.di.remote.SmsRemoteDataSource
import com.midabex.newhomebuh.domain.models.sms.BankSMS
import com.midabex.newhomebuh.domain.models.sms.ExceptionsSMS
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class DataSourceImpl(
    private val templatesProvider: SmsRemoteDataSource
)   {

    /**
     * Загрузка версии шаблона
     * @return Версия шаблона
     * @throws Exception При любой ошибке загрузки версии шаблона
     */
    suspend fun loadVersion(url: String): Int {
        return try {
            // GlobalScope is not tied to the caller, so cancelling the caller leaves the fetch
            // running. A fetch failure is thrown from await(), not caught here.
            GlobalScope.async {
                val versionModel = templatesProvider.fetchVersion(url)
                versionModel.version
            }
        } catch (e: Exception) {
            // Runs only if starting async throws. It wraps only e.toString(), so the original
            // stack trace is not kept as the cause.
            GlobalScope.async { throw IllegalStateException(e.toString()) }
        }.await()
    }

    /**
     * Загрузка всех шаблонов банков
     * @return Список всех банков
     * @throws Exception При любой ошибке получения списка банков
     */
    suspend fun loadTemplates(url: String):  List<BankSMS> {
        return try {
            // Same error and cancellation behaviour as loadVersion.
            GlobalScope.async { templatesProvider.fetchTemplates(url) }
        } catch (e: Exception) {
            GlobalScope.async { throw IllegalStateException(e.toString()) }
        }.await()
    }

    /**
     * Загрузка JSON с описанием исключений из шаблона
     * @return Описание исключений
     * @throws Exception При любой ошибке получения описания исключений
     */
    suspend fun loadExceptions(url: String):  ExceptionsSMS {
        return try {
            GlobalScope.async { templatesProvider.fetchExceptions(url) }
        } catch (e: Exception) {
            GlobalScope.async { throw IllegalStateException(e.toString()) }
        }.await()
    }

}
