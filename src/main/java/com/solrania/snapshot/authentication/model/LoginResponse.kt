/*
 * Gson maps the login reply onto this ApiResponse subclass, reading profile fields from short JSON
 * keys such as fnm, eml and phm.
 */
package com.solrania.snapshot.authentication.model

import com.google.gson.annotations.SerializedName
import com.solrania.snapshot.network.ApiResponse

/**
 * Parsing goes by the SerializedName values, so renaming a property leaves it unchanged, but
 * editing a key stops that field being read; every field is nullable.
 */
data class LoginResponse(
    @SerializedName("id")
    var uid: String?,
    @SerializedName("role")
    var userRole: String?,
    @SerializedName("fnm")
    var firstName: String?,
    @SerializedName("lnm")
    var lastName: String?,
    @SerializedName("eml")
    var userEmail: String?,
    @SerializedName("phm")
    var userMobile: String?,
    @SerializedName("altph")
    var alternateMobile: String?,
    @SerializedName("st")
    var userState: String?,
    @SerializedName("cnt")
    var userCountry: String?,
    @SerializedName("ds")
    var userDistrict: String?,
    @SerializedName("tz")
    var timezoneId: String?,
    @SerializedName("locale")
    var userLocale: String?
) : ApiResponse()
