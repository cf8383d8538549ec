/*
 * Forwards each fetch to the matching SmsTemplatesService call with the same locale and adds no
 * caching or error handling. Network or parsing failures propagate to the caller.
 */
package app.di.remote

import app.sms.network.SmsTemplatesService
import com.midabex.newhomebuh.domain.models.sms.BankSMS
import com.midabex.newhomebuh.domain.models.sms.ExceptionsSMS
import com.midabex.newhomebuh.domain.models.sms.VersionSMS

class SmsRemoteDataSource(private val templateService: SmsTemplatesService) {

    suspend fun fetchVersion(locale: String): VersionSMS =
        templateService.getSmsVersion(locale)

    suspend fun fetchTemplates(locale: String): List<BankSMS> =
        templateService.getSmsTemplates(locale)

    suspend fun fetchExceptions(locale: String): ExceptionsSMS =
        templateService.getSmsExceptions(locale)
}
