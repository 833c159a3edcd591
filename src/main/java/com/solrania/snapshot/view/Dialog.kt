/*
 * Contract for showing a dialog with a message and hiding it.
 */
package com.solrania.snapshot.view

interface Dialog{
    fun showDialog(message: String)
    fun hideDialog()
}
