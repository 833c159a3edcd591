/*
 * Carries a user's id, first name and last name. Each is nullable, null by default, and mapped by
 * Gson from the same-named key.
 */
package com.solrania.snapshot.form.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class UserModel(
    @SerializedName("userId")
    @Expose
    var userId : String? = null,

    @SerializedName("firstName")
    @Expose
    var firstName : String? = null,

    @SerializedName("lastName")
    @Expose
    var lastName : String? = null
)
