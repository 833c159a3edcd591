/*
 * Holds UI text for the form screen in a ViewModel, so it survives configuration changes. The
 * private MutableLiveData is seeded with a fixed string at construction and exposed only as
 * read-only LiveData, so observers get that value at once and cannot change it.
 */
package com.solrania.snapshot.form

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.reactivex.disposables.CompositeDisposable

class FormViewModel : ViewModel() {

    /**
     * Assigning value uses setValue, which asserts the main thread, so this ViewModel must be
     * created there.
     */
    private val _text = MutableLiveData<String>().apply {
        value = "This is Form Fragment"
    }
    /**
     * Same object as _text, typed as LiveData so outside code can only observe it.
     */
    val text: LiveData<String> = _text
    private val disposables = CompositeDisposable()

}
