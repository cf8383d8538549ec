package ru.jalnotro.auth.ipc.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Answer of the store's auth service. code 0 is success (authData is then set), 3 means login is
 * required, 5 means a permission is missing.
 */
data class AuthResult(
    @SerializedName("code") val code: Int,
    @SerializedName("message") val message: String?,
    @SerializedName("authData") val authData: AuthData?,
) : Parcelable {
    /**
     * Reads must follow the write order in writeToParcel. A leading int marks whether authData is
     * present.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        if (parcel.readInt() != 0) AuthData.CREATOR.createFromParcel(parcel) else null,
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(code)
        parcel.writeString(message)
        if (authData != null) {
            parcel.writeInt(1)
            authData.writeToParcel(parcel, flags)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<AuthResult> {
        override fun createFromParcel(parcel: Parcel): AuthResult {
            return AuthResult(parcel)
        }

        override fun newArray(size: Int): Array<AuthResult?> {
            return arrayOfNulls(size)
        }
    }

}
