/*
 * Builds the networking and storage objects by hand. The SharedPreferences named Constants feeds
 * the label source, whose title becomes the Retrofit base URL. That Retrofit instance, using the
 * logging OkHttp client, creates both service interfaces. Each method takes its inputs as
 * parameters, so the order of building is preferences, decoder and context, then the label source
 * and client, then Retrofit, then the services.
 */
package app.di.module

import android.content.Context
import android.content.SharedPreferences
import app.codec.Base64Decoder
import app.codec.Decoder
import app.sms.network.QrCheckService
import app.sms.network.SmsTemplatesService
import app.contract.LabelSource
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.midabex.newhomebuh.data.repository.ConstantsRepositoryImpl
import com.midabex.newhomebuh.presentation.qrcode.receipt.ReceiptPreferences
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class AppModule {

    fun provideConstantsRepository(
        sharedPreferences: SharedPreferences,
        decoder: Decoder,
        context: Context,
    ): LabelSource = ConstantsRepositoryImpl(sharedPreferences, decoder, context)

    /**
     * Returns the same Base64Decoder object on every call rather than constructing a new one.
     */
    fun provideDecoder(): Decoder = Base64Decoder

    fun provideReceiptPreferences(sharedPreferences: SharedPreferences) =
        ReceiptPreferences(sharedPreferences)

    fun provideOkHttpClient(): OkHttpClient {
        // BODY level logs the headers and full bodies of both requests and responses.
        val loggingInterceptor = HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY)
        // Keep the auth key out of the HTTP log
        loggingInterceptor.redactHeader("X-Auth-Key")
        return OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .build()
    }

    fun provideSmsTemplatesService(retrofit: Retrofit): SmsTemplatesService =
        retrofit.create(SmsTemplatesService::class.java)

    fun provideQrCheckService(retrofit: Retrofit): QrCheckService =
        retrofit.create(QrCheckService::class.java)

    fun provideRetrofit(
        okHttpClient: OkHttpClient,
        constantsRepository: LabelSource,
    ): Retrofit = Retrofit.Builder()
        .baseUrl(constantsRepository.title)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(CoroutineCallAdapterFactory())
        .build()

    /**
     * MODE_PRIVATE limits the file to this app. Every call with the same name returns the same
     * preferences file.
     */
    fun provideSharedPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences("Constants", Context.MODE_PRIVATE)
}
