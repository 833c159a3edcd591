/*
 * Holds one data-set entry, a tuple id and its display value, which Gson maps from "tupleId" and
 * "displayValue". It is Parcelable so it can be passed between Android components.
 */
package com.solrania.snapshot.form.model.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class DataSetResponse (
        @SerializedName("tupleId")
        var id : String,
        @SerializedName("displayValue")
        var value : String
): Parcelable {
    /**
     * Both fields are non-null, so if a null string is read back, the !! assertion throws. The
     * reads must stay in the order id, then value, to match writeToParcel.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DataSetResponse> {
        override fun createFromParcel(parcel: Parcel): DataSetResponse {
            return DataSetResponse(parcel)
        }

        override fun newArray(size: Int): Array<DataSetResponse?> {
            return arrayOfNulls(size)
        }
    }
}
