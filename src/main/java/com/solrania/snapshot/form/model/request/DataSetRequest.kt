/*
 * Gson-mapped request body carrying an optional name under key "name".
 */
package com.solrania.snapshot.form.model.request

import com.google.gson.annotations.SerializedName

data class DataSetRequest (
        @SerializedName("name")
        var name : String? = null
)
