/*
 * Passes the form request straight to the injected repository, adding no mapping, caching or
 * scheduling.
 */
package com.solrania.snapshot.form

import com.solrania.snapshot.network.ApiResponse

import io.reactivex.Observable

class FormInteractorImpl(private val formRepository: FormRepository) : FormInteractor {
    override fun getForm(): Observable<ApiResponse> {
        return formRepository.getForm()
    }
}
