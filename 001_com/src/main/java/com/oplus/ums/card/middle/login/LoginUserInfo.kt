/*
 * Carries login state and profile fields as a Parcelable. writeToParcel flattens the fields, and
 * CREATOR rebuilds the object in the same field order.
 */
package com.oplus.ums.card.middle.login

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class LoginUserInfo(
    val isLogin: Boolean = false,
    val token: String? = "",
    val nickName: String? = "",
    val avatar: String? = "",
    val ageLevel: String? = ""
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The Boolean travels as the int 1 or 0. The write order here must match the read order in
        // createFromParcel, or the fields would be read into the wrong slots.
        dest.writeInt(if (isLogin) 1 else 0)
        dest.writeString(token)
        dest.writeString(nickName)
        dest.writeString(avatar)
        dest.writeString(ageLevel)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoginUserInfo> = LoginUserInfoCreator()
    }

    class LoginUserInfoCreator : Parcelable.Creator<LoginUserInfo> {
        override fun createFromParcel(parcel: Parcel): LoginUserInfo = with(parcel) {
            // A null string comes back as null, not as the constructor's "" default. Any non-zero
            // int reads back as logged in.
            LoginUserInfo(
                readInt() != 0,
                readString(),
                readString(),
                readString(),
                readString(),
            )
        }

        override fun newArray(size: Int): Array<LoginUserInfo?> = arrayOfNulls(size)
    }
}
