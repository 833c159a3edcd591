/*
 * Declares the form lookup, exposing the API result as an Observable of ApiResponse.
 */
package com.solrania.snapshot.form

import com.solrania.snapshot.network.ApiResponse

import io.reactivex.Observable

interface FormInteractor {
    fun getForm(): Observable<ApiResponse>
}
