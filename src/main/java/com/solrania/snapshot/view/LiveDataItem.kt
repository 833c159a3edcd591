package com.solrania.snapshot.view

/**
 * Wraps a value so each emission is consumed once.
 */
class LiveDataItem<T>(private val value: T) {

    var isHandled: Boolean = false
        private set

    /** Property form of getValueIfNotHandled() for Kotlin callers. */
    val valueIfNotHandled: T?
        @JvmName("valueIfNotHandledProperty") get() = getValueIfNotHandled()

    /**
     * Returns null on every call after the first.
     */
    fun getValueIfNotHandled(): T? {
        if (isHandled) {
            return null
        }
        isHandled = true
        return value
    }

    // Returns the value even if already handled, marking it as handled
    fun getValue(): T {
        isHandled = true
        return value
    }
}
