package com.solrania.snapshot.form.view

sealed class FormMenuListener{
    //child fragments that uses the toolbar
    interface FormChildMenuListener {
        /**
         * The parent calls this when the toolbar reload item is chosen while this child's tab is
         * current.
         */
        fun onRefreshClicked()
    }
}
