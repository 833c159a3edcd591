/*
 * Gson parses this user record, which can also pass through a Parcel, writing and reading userId
 * and then firstName in that fixed order.
 */
package com.solrania.snapshot.task.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class UserResponse(
    @SerializedName("id") val userId: String,
    @SerializedName("fnm") val firstName: String?
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(firstName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserResponse> {
        override fun createFromParcel(parcel: Parcel): UserResponse {
            // Reads the fields in the same order writeToParcel wrote them; the !! throws if userId
            // comes back null.
            return UserResponse(parcel.readString()!!, parcel.readString())
        }

        override fun newArray(size: Int): Array<UserResponse?> {
            return arrayOfNulls(size)
        }
    }
}
