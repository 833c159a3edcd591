package com.solrania.snapshot.task.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * Parcelable so it can be passed in a Bundle. firstName may be absent.
 */
@Parcelize
data class UserResponse(
    @SerializedName("id") val userId: String,
    @SerializedName("fnm") val firstName: String?
) : Parcelable
