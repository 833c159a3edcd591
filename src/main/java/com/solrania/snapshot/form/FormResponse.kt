/*
 * Gson model carrying a form name; formName stays null when the key is missing from the JSON, and
 * it may be reassigned after parsing.
 */
package com.solrania.snapshot.form

import com.google.gson.annotations.SerializedName

data class FormResponse(
    @SerializedName("formName") var formName: String?
)
