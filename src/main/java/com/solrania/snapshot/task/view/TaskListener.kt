/*
 * Pairs two callback contracts: the parent toggles its refresh icon, while each child page reacts
 * to refresh taps and long presses.
 */
package com.solrania.snapshot.task.view

sealed class TaskListener {
    interface TaskParentViewListener {

        fun showRefreshIcon()

        fun hideRefreshIcon()
    }

    interface TaskChildViewListener {

        fun onRefreshClicked()

        fun onLongRefreshClicked()

    }
}
