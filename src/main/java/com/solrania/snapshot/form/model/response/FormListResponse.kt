/*
 * Wraps a list of form entries together with a totalElements count under the shared ApiResponse
 * base type.
 */
package com.solrania.snapshot.form.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.solrania.snapshot.network.ApiResponse

data class FormListResponse(
    @Expose @SerializedName("content") val content: List<FormListItemResponse>,
    @Expose @SerializedName("totalElements") var totalElements: Int
) : ApiResponse()
