/*
 * Immutable value holding a store's kid and name, both non-null.
 */
package com.solrania.snapshot.task.model

data class Store(
        val kid: String,
        val name: String
)
