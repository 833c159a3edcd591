/*
 * Wraps one page of submission rows together with the overall count, extending ApiResponse.
 */
package com.solrania.snapshot.form.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.solrania.snapshot.network.ApiResponse

/**
 * totalElements counts every match, not just the rows held in content.
 */
data class FormSubmissionListResponse (
    @SerializedName(value = "content")
    @Expose
    val content: MutableList<FormSubmissionListItemResponse>,

    @SerializedName(value = "totalElements")
    @Expose
    var totalElements: Int,

    ) : ApiResponse()
