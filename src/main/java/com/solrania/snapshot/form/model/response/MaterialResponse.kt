/*
 * Represents one material with an id and a name, which Gson maps from mId and mnm. It parcels the
 * two strings in that order.
 */
package com.solrania.snapshot.form.model.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class MaterialResponse(@SerializedName("mId") var mId: String, @SerializedName("mnm") var name: String) :
    Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mId)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MaterialResponse> {
        override fun createFromParcel(parcel: Parcel): MaterialResponse {
            // Reads the strings in the order writeToParcel writes them. The !! throws
            // NullPointerException if either string was parcelled as null.
            return MaterialResponse(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<MaterialResponse?> {
            return arrayOfNulls(size)
        }
    }


}
