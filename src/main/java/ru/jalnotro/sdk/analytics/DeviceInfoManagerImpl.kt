/*
 * Builds device info from the advertising id and the Android id, and keeps the first result in
 * memory for later calls.
 */
package ru.jalnotro.sdk.analytics

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.jalnotro.sdk.model.DeviceInfo

internal class DeviceInfoManagerImpl(
    private val context: Context,
) : DeviceInfoManager {

    /**
     * Cached result; it stays null until a getDeviceInfo call completes.
     */
    private var instance: DeviceInfo? = null

    @SuppressLint("HardwareIds")
    override suspend fun getDeviceInfo(): DeviceInfo {
        // The lookup runs on the IO dispatcher because fetching the advertising id is a blocking
        // call.
        return instance ?: withContext(Dispatchers.IO) {
            val advertisingId = try {
                // A null id and missing Play services both yield an empty advertising id; any
                // other exception propagates to the caller.
                AdvertisingIdClient.getAdvertisingIdInfo(context).id ?: ""
            } catch (e: GooglePlayServicesNotAvailableException) {
                ""
            }
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            DeviceInfo(androidId, advertisingId).also { deviceInfo ->
                instance = deviceInfo
            }
        }
    }
}
