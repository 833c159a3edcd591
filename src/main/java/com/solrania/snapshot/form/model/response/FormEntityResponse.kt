/*
 * Gson-mapped id and name pair; @Expose includes both fields when Gson serializes only exposed
 * fields.
 */
package com.solrania.snapshot.form.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class FormEntityResponse (
        @SerializedName("id")
        @Expose
        var id: String,

        @SerializedName("name")
        @Expose
        var name: String
)
