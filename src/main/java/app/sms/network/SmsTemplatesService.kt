/*
 * Declares three Retrofit GETs that share the path prefix sms/{locale}/. Each fetches one JSON
 * file and converts it to the return type. The locale is inserted as a path segment, and Retrofit
 * URL-encodes it by default.
 */
package app.sms.network

import com.midabex.newhomebuh.domain.models.sms.BankSMS
import com.midabex.newhomebuh.domain.models.sms.ExceptionsSMS
import com.midabex.newhomebuh.domain.models.sms.VersionSMS
import retrofit2.http.GET
import retrofit2.http.Path

interface SmsTemplatesService {
    @GET("sms/{locale}/sms_template.json")
    suspend fun getSmsTemplates(
        @Path("locale") locale: String,
    ): List<BankSMS>

    @GET("sms/{locale}/sms_version.json")
    suspend fun getSmsVersion(
        @Path("locale") locale: String,
    ): VersionSMS

    @GET("sms/{locale}/sms_exceptions.json")
    suspend fun getSmsExceptions(
        @Path("locale") locale: String,
    ): ExceptionsSMS
}
