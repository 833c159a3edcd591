/*
 * Gives readable constant names to form-related error identifier strings, kept in value. Code can
 * then refer to an error by name, while value holds the exact text, so editing a value changes
 * what any comparison against it matches.
 */
package com.solrania.snapshot.network

enum class FormApiErrorMessage(val value: String) {

    FORM_FORBIDDEN("error.forbiddenAccess"),
    FORM_PROOF_FORBIDDEN("error.forbiddenAccessToForm"),
    FORM_INACTIVE("error.formIsInactive"),
    FORM_ACCESS_DENIED("error.formAccessDenied"),
    FORM_TARGET_SHEET_FUTURE_MONTHS("error.data.date.futureMonthsOnly"),
    FORM_TARGET_SHEET_PAST_MONTHS("error.data.date.pastMonthsOnly"),
    FORM_TARGET_SHEET_FUTURE_DATES("error.data.date.futureDatesOnly"),
    FORM_TARGET_SHEET_PAST_DATES("error.data.date.pastDatesOnly"),
    FORM_PROOF_GEOCODE_REQUIRED("error.proofGeocodeRequired"),
    FORM_SUBMISSION_GEOCODE_REQUIRED("error.submissionGeocodeRequired"),
    UE0001("UE0001"),
    FORM_TUPLE_FAILED("error.tupleValidationFailed")

}
