/*
 * Holds an entity's id and name, which Gson maps to the keys "id" and "name". It also implements
 * Parcelable so it can be passed between Android components.
 */
package com.solrania.snapshot.form.model.request

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Entity (
        @SerializedName("id")
        var entityId : String? = null,
        @SerializedName("name")
        var entityName : String? = null
) : Parcelable {
    /**
     * Reads the fields in the same order writeToParcel writes them, so the two must change
     * together; either field may come back null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(entityId)
        parcel.writeString(entityName)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion object is named CREATOR so the Android framework can find it when rebuilding
     * an Entity from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Entity> {
        override fun createFromParcel(parcel: Parcel): Entity {
            return Entity(parcel)
        }

        override fun newArray(size: Int): Array<Entity?> {
            return arrayOfNulls(size)
        }
    }
}
