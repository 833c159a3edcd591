/*
 * A store record that Gson fills from API JSON and that can be passed between Android components
 * as a Parcelable. The three strings are written in order, and CREATOR reads them back in that
 * same order.
 */
package com.solrania.snapshot.common.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * A store (entity) as the mobile API lists it.
 */
data class EntityResponse(
    @SerializedName("kid") val kid: String,
    @SerializedName("name") val name: String,
    @SerializedName("location") val location: String? = null
) : Parcelable {
    /**
     * Field order must match the reads in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(kid)
        parcel.writeString(name)
        parcel.writeString(location)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EntityResponse> {
        override fun createFromParcel(parcel: Parcel): EntityResponse {
            // The first two reads are forced non-null, so a parcel holding a null kid or name
            // throws here.
            return EntityResponse(parcel.readString()!!, parcel.readString()!!, parcel.readString())
        }

        override fun newArray(size: Int): Array<EntityResponse?> {
            return arrayOfNulls(size)
        }
    }
}
