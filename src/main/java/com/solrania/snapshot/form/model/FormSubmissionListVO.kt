/*
 * A mutable data holder for one form submission entry, with ids, names, form data, media path,
 * error fields, a sync flag and timestamps, where every field has a default.
 */
package com.solrania.snapshot.form.model

/**
 * All constructor parameters are defaulted, so a no-argument construction works; every field is
 * nullable except isSync, which starts false, and updatedOn, which starts as an empty string.
 */
data class FormSubmissionListVO(

    var appId: String? = null,

    var formSubmissionId: String? = null,

    var formId: String? = null,

    var formSchemaId: String? = null,

    var formName: String? = null,

    var entityId: String? = null,

    var entityName: String? = null,

    var formData: String? = null,

    var mediaPath: String? = null,

    var proofErrorMessage: String? = null,

    var isSync: Boolean = false,

    var submittedOn: String? = null,

    var createdBy: String? = null,

    var updatedOn: String = "",

    var errorCode: String? = null,

    var errorMessage: String? = null
)
