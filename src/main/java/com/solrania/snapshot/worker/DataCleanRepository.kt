/*
 * Contract for the data clean-up: listing media paths, removing forms and removing tasks.
 */
package com.solrania.snapshot.worker

interface DataCleanRepository {

    fun getMediaList() : List<String>
    fun cleanForms() : Int
    fun cleanTasks()
}
