package com.solrania.snapshot.task.model

/**
 * View data for showing loading and error views
 */
data class TaskConfigVO(
        val message: String = "",
        val showLoading: Boolean = false,
        val showRetry: Boolean = false,
        val hideLayout: Boolean = false
)
