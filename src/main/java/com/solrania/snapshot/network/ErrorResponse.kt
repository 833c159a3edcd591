/*
 * Mutable holder for one failed request. It carries a string resource id for the user-facing
 * message, plus the HTTP code and the server's error code, message and details text when they are
 * known. The constructors differ only in how many fields they fill; the rest keep their defaults
 * of null or 0.
 */
package com.solrania.snapshot.network

class ErrorResponse {
    var apiErrorCode: String? = null
    var errorResourceId: Int = 0
    var responseCode: Int = 0
    var apiErrorMessage: String? = null
    var errorDetailsMessage: String? = null

    constructor(errorResourceId: Int, responseCode: Int, apiErrorCode: String?, apiErrorMessage: String?) {
        this.errorResourceId = errorResourceId
        this.responseCode = responseCode
        this.apiErrorCode = apiErrorCode
        this.apiErrorMessage = apiErrorMessage
    }

    constructor(errorResourceId: Int) {
        this.errorResourceId = errorResourceId
    }

    constructor(errorResourceId: Int, responseCode: Int, apiErrorCode: String?,
                apiErrorMessage: String?, errorDetailsMessage: String?) {
        this.errorResourceId = errorResourceId
        this.responseCode = responseCode
        this.apiErrorCode = apiErrorCode
        this.apiErrorMessage = apiErrorMessage
        this.errorDetailsMessage = errorDetailsMessage
    }

}
