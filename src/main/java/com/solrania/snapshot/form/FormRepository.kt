/*
 * Repository contract that the form interactor delegates to for fetching form data as an
 * ApiResponse stream.
 */
package com.solrania.snapshot.form

import com.solrania.snapshot.network.ApiResponse

import io.reactivex.Observable

interface FormRepository {

    fun getForm(): Observable<ApiResponse>
}
