/*
 * Holds a fixed list of short key names, exposed as encodingList, and has no other state or
 * behaviour.
 */
package com.solrania.snapshot.repository

class EncryptedFields {

    /**
     * Each instance evaluates listOf anew, giving a list of the same 22 names.
     */
    val encodingList: List<String> = listOf(
            "dwp",
            "auth",
            "fn",
            "ln",
            "mob",
            "sphn",
            "scnm",
            "seml",
            "ueml",
            "altMobile",
            "sa",
            "cty",
            "tlk",
            "dst",
            "ste",
            "cn",
            "pc",
            "prms",
            "lat",
            "lng",
            "token_acquired_timemills",
            "last_login_time"
    )
}
