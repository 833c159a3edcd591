/*
 * Holds one mutable listing error code, defaulting to -1.
 */
package com.solrania.snapshot.form.model

data class FormListingVO(var FormListingError : Int = -1)
