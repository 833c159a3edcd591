/*
 * Lists the two states a form can have, ACTIVE or IN_ACTIVE.
 */
package com.solrania.snapshot.form.model

enum class FormStatus {
    ACTIVE,
    IN_ACTIVE
}
