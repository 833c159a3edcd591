package com.solrania.snapshot.task.view

/**
 * Callbacks from the task filter; applied filters arrive as keys mapped to values.
 */
interface TaskFilterListener {

    fun onAuthExpired()

    fun onApplyFilter(filterKeyValuePair: MutableMap<String, String>)

    fun onCancelFilter()

    fun onResetFilter()

}
