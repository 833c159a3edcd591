/*
 * Carries a task filter (date range, status index, text fields and optional entity, user and plan
 * selections) across Android parcels. The writeToParcel method and the Parcel constructor must
 * handle fields in the same order, and the CREATOR in the companion object is what rebuilds an
 * instance from a parcel.
 */
package com.solrania.snapshot.task.model

import android.os.Parcel
import android.os.Parcelable

import com.solrania.snapshot.common.model.EntityResponse

data class TaskFilterState(
    var fromDate: String? = null,
    var toDate: String? = null,
    var statusIndex: Int = 0,
    var resource: String? = null,
    var planName: String? = null,
    var store: String? = null,
    var entity: EntityResponse? = null,
    var user: UserResponse? = null,
    var plan: PlanResponse? = null
) : Parcelable {

    // Nested objects are preceded by a presence flag and read through their own creators
    constructor(p: Parcel) : this(
        fromDate = p.readString(),
        toDate = p.readString(),
        statusIndex = p.readInt(),
        resource = p.readString(),
        planName = p.readString(),
        store = p.readString(),
        entity = if (p.readInt() != 0)
            EntityResponse.CREATOR.createFromParcel(p) as EntityResponse
        else null,
        user = if (p.readInt() != 0)
            UserResponse.CREATOR.createFromParcel(p) as UserResponse
        else null,
        plan = if (p.readInt() != 0)
            PlanResponse.CREATOR.createFromParcel(p) as PlanResponse
        else null
    )

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents() = 0

    /**
     * Any field added here must be read at the same position in the Parcel constructor, or every
     * later value is misread.
     */
    override fun writeToParcel(p: Parcel, flags: Int) {
        p.writeString(fromDate); p.writeString(toDate)
        p.writeInt(statusIndex)
        p.writeString(resource); p.writeString(planName)
        p.writeString(store)
        // Each nested object is preceded by a 1 or 0 flag; a null user writes only 0, so the
        // constructor reads 0 and never calls UserResponse.CREATOR.
        if (entity != null) { p.writeInt(1); entity?.writeToParcel(p, 0) } else p.writeInt(0)
        if (user   != null) { p.writeInt(1); user?.writeToParcel(p, 0)   } else p.writeInt(0)
        if (plan   != null) { p.writeInt(1); plan?.writeToParcel(p, 0)   } else p.writeInt(0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TaskFilterState> {
            override fun createFromParcel(p: Parcel) = TaskFilterState(p)
            override fun newArray(s: Int) = arrayOfNulls<TaskFilterState>(s)
        }
    }
}
