/*
 * Holds one form entry decoded from JSON by Gson, with each property bound to its JSON key through
 * @SerializedName. Three properties use names that differ from their keys: cameraOnlyOCR reads
 * "cameraOnlyImageForOcr", minProof reads "minimumMediaProof" and maxProof reads
 * "maximumMediaProof". The createdOn and updatedOn timestamps stay as raw strings, and formSchema
 * stays an untyped JsonElement, so any JSON shape is accepted there.
 */
package com.solrania.snapshot.form.model.response

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so Kotlin gives the class a no-argument constructor, and values
 * missing from the JSON keep those defaults.
 */
data class FormListItemResponse(
    @SerializedName("appId")
    var appId: String? = null,

    @SerializedName("name")
    var name: String? = null,

    @SerializedName("id")
    var id: String? = null,

    @SerializedName("accessibleToAll")
    var accessibleToAll: Boolean = false,

    @SerializedName("sourceDomainId")
    var sourceDomainId: Int? = null,

    @SerializedName("createdBy")
    var createdBy: UserModel? = null,

    @SerializedName("createdOn")
    var createdOn: String? = null,

    @SerializedName("updatedBy")
    var updatedBy: UserModel? = null,

    @SerializedName("updatedOn")
    var updatedOn: String? = null,

    @SerializedName("formSchemaId")
    var formSchemaId: String? = null,

    @SerializedName("formSchema")
    var formSchema: JsonElement? = null,

    @SerializedName("status")
    var status: String? = null,

    @SerializedName("ocrSupported")
    var ocrSupported: Boolean = false,

    @SerializedName("cameraOnlyImageForOcr")
    var cameraOnlyOCR: Boolean = false,

    @SerializedName("minimumMediaProof")
    var minProof: Int = 0,

    @SerializedName("maximumMediaProof")
    var maxProof: Int = 0

)
