package com.solrania.snapshot.network

/**
 * Helper class to hold wrapped response while sending back the results to view.
 */
class NetworkResponse<T> {
    var response: T? = null
    var errorResponse: ErrorResponse? = null
    /**
     * ApiObserver reads response only on SUCCESS and errorResponse for every other status.
     */
    var status: STATUS? = null

    constructor(response: T?, errorResponse: ErrorResponse?, status: STATUS?) {
        this.response = response
        this.errorResponse = errorResponse
        this.status = status
    }

    enum class STATUS {
        SUCCESS, NETWORK_EXCEPTION, API_FAILURE, ERROR, INTERNAL_EXCEPTION
    }
}
