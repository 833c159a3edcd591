/*
 * Plan id and name, read from JSON by Gson and passed between Android components as a Parcelable.
 */
package com.solrania.snapshot.task.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PlanResponse(
    @SerializedName("id") val planId: String,
    @SerializedName("name") val name: String
) : Parcelable {
    /**
     * Write order must match the read order in createFromParcel: id first, then name.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(planId)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PlanResponse> {
        override fun createFromParcel(parcel: Parcel): PlanResponse {
            // Fails with a NullPointerException if either string read back is null.
            return PlanResponse(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<PlanResponse?> {
            return arrayOfNulls(size)
        }
    }
}
