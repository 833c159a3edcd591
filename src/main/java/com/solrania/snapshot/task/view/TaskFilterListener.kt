package com.solrania.snapshot.task.view

/**
 * Callbacks from the task filter; applied filters arrive as keys mapped to optional values.
 */
interface TaskFilterListener {

    fun onAuthExpired()

    fun onApplyFilter(filterKeyValuePair: Map<String, String?>)

    fun onCancelFilter()

    fun onResetFilter()

}
