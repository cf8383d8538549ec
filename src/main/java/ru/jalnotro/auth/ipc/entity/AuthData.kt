package ru.jalnotro.auth.ipc.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The authorized user as the store hands it over: user id (msisdn), access token and SSO guid.
 */
data class AuthData(
    @SerializedName("userId") val userId: String?,
    @SerializedName("token") val token: String?,
    @SerializedName("ssoGuid") val ssoGuid: String?,
) : Parcelable {
    /**
     * Reads must follow the write order in writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(token)
        parcel.writeString(ssoGuid)
    }

    companion object CREATOR : Parcelable.Creator<AuthData> {
        override fun createFromParcel(parcel: Parcel): AuthData {
            return AuthData(parcel)
        }

        override fun newArray(size: Int): Array<AuthData?> {
            return arrayOfNulls(size)
        }
    }

}
