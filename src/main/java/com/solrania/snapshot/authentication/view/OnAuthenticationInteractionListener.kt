package com.solrania.snapshot.authentication.view

import java.util.HashMap

/**
 * On authentication interaction listener
 */
interface OnAuthenticationInteractionListener {
    /**
     * On fragment interaction
     */
    fun onFragmentInteraction(loginParams: HashMap<String, String>)

    /**
     * Change fragment title
     */
    fun changeFragmentTitle(title: String)
}
