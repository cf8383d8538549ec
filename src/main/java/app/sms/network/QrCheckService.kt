/*
 * Declares a Retrofit POST to qr/check.php that sends the key in the X-Auth-Key header and returns
 * the raw JSON reply.
 */
package app.sms.network

import com.google.gson.JsonObject
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface QrCheckService {
    @POST("qr/check.php")
    suspend fun checkQrCode(
        @Header("X-Auth-Key") authKey: String,
        @Body body: RequestBody,
    ): JsonObject
}
