/*
 * Gson body for a feedback request; both fields are nullable, default to null, and are serialized
 * under the user_id and text keys.
 */
package com.solrania.snapshot.feedback.model

import com.google.gson.annotations.SerializedName

data class FeedbackRequest(
    @SerializedName("user_id") val userId: String? = null,
    @SerializedName("text") val text: String? = null
)
