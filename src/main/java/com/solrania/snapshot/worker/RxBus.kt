package com.solrania.snapshot.worker

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

// Listen should return an Observable and not the publisher.  Using an observable prevents 
// consumers from calling onNext or onComplete on the publisher you create in this class, 
// which would be very bad
// Receive events only when subscribed
object RxBus {
    // PublishSubject only calls onNext for events emitted after the subscriber was created
    private val publisher = PublishSubject.create<Any>()

    // Pass any event down to event listeners
    fun publish(event: Any) {
        publisher.onNext(event)
    }

    /**
     * ofType drops events of other classes, so one subject carries every event kind.
     */
    fun <T> listen(eventType: Class<T>): Observable<T> = publisher.ofType(eventType)
}
