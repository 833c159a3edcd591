package com.solrania.snapshot.common.model

import com.google.gson.annotations.SerializedName

/**
 * One page of stores; totalCount is the number of stores in all pages.
 */
data class EntityListResponse(
    @SerializedName("results") val results: List<EntityResponse> = emptyList(),
    @SerializedName("totalCount") val totalCount: Int = 0
)
