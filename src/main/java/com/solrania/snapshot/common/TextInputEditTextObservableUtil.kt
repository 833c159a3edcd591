/*
 * Turns edits in an AutoCompleteTextView into an RxJava stream of the field's current non-empty
 * text.
 */
package com.solrania.snapshot.common

import android.text.Editable
import android.text.TextWatcher
import android.widget.AutoCompleteTextView

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

fun AutoCompleteTextView.getRxSearchObservable(): Observable<String> {

    // A PublishSubject sends only texts typed after a subscriber joins and never completes. Each
    // call adds another listener to the view.
    val subject = PublishSubject.create<String>()

    this.addTextChangedListener(object : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            Unit
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            Unit
        }

        override fun afterTextChanged(query: Editable?) {
            val searchText = query.toString()
            // Clearing the field emits nothing, so subscribers never see an empty query.
            if (searchText.isNotEmpty()) {
                subject.onNext(searchText)
            }
        }
    })

    return subject
}
