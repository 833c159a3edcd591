package com.solrania.snapshot.task

/**
 * Represents the error codes scenario specific business validations pre-requisites etc in relation tasks
 */
enum class TaskErrorCode(val value: String) {
    /**
     * Validation failure as task end date exceeding plan end date
     */
    WP0037("WP0037"),

    /**
     * Only plan reviewer or resource can update the task
     */
    WP0034("WP0034"),

    /**
     * Only tasks in pending status can be updated
     */
    WP0032("WP0032"),

    /**
     * Task should not have started
     */
    WP0030("WP0030"),

    /**
     * Plan has been terminated
     */
    WP0010("WP0010"),

    /**
     * Task start date is less than plan start date error
     */
    WP0026("WP0026"),

    /**
     * Task has been reassigned or removed
     */
    WP0031("WP0031"),

    /**
     * No entities error code
     */
    WP0018("WP0018"),

    /**
     * Unknown error
     */
    UE0001("UE0001")
}
