/*
 * Gson maps a search result: a nullable list of users, plus private numFound and offset counts
 * defaulting to 0.
 */
package com.solrania.snapshot.task.model

import com.google.gson.annotations.SerializedName

data class UserSearchResponse(
    @SerializedName("results") val userSearchResults: List<UserResponse>? = null,
    @SerializedName("numFound") private var numFound: Int = 0,
    @SerializedName("offset") private var offset: Int = 0
)
