/*
 * Holds one page of material search results that Gson maps from the results, numFound and offset
 * keys, and passes it between Android components as a Parcelable. writeToParcel writes the item
 * count, then each item, then totalCount and offset. createFromParcel reads them back in that same
 * order, so the two methods must change together.
 */
package com.solrania.snapshot.form.model.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class MaterialListResponse(
    @SerializedName("results")
    val results: List<MaterialResponse> = emptyList(),
    @SerializedName("numFound")
    var totalCount: Int = 0,
    @SerializedName("offset")
    var offset: Int = 0
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(results.size)
        for (materialResponse in results) {
            materialResponse.writeToParcel(parcel, 0)
        }
        parcel.writeInt(totalCount)
        parcel.writeInt(offset)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MaterialListResponse> {
        override fun createFromParcel(parcel: Parcel): MaterialListResponse {
            // Kotlin evaluates arguments left to right, so this block reads the count and every
            // item before the two readInt calls take totalCount and offset. A count of 0 gives an
            // empty list.
            return MaterialListResponse(parcel.run {
                val list = mutableListOf<MaterialResponse>()
                (0 until readInt()).forEach { position ->
                    list.add(position, MaterialResponse.createFromParcel(this))
                }
                list
            }, parcel.readInt(), parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<MaterialListResponse?> {
            return arrayOfNulls(size)
        }
    }
}
