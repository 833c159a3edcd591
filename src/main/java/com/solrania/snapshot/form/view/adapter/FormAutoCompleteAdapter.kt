/*
 * Backs an autocomplete dropdown of forms with a filtered view of the form list, not the list
 * ArrayAdapter holds. getCount, getItem and getView all read filteredList, which
 * FormFilter.publishResults replaces after each pass. Each pass keeps forms whose lowercased name
 * contains the trimmed, lowercased constraint. setData points the filter at the new list and
 * re-runs the last published constraint.
 */
package com.solrania.snapshot.form.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView

import com.solrania.snapshot.R
import com.solrania.snapshot.data.DbForm

import java.util.Locale

/**
 * The overrides below ignore the list held by the superclass; only filteredList is displayed.
 */
internal class FormAutoCompleteAdapter(context: Context, textViewResourceId: Int, values: List<DbForm>): ArrayAdapter<DbForm>(context, textViewResourceId, values) {
    private var values: List<DbForm> = values
    /**
     * Filled only by FormFilter.publishResults; empty before the first published pass.
     */
    private val filteredList = ArrayList<DbForm>()
    private var formFilter = FormFilter(this, this.values)

    override fun getCount(): Int {
        return filteredList.size
    }

   override fun getItem(position: Int): DbForm {
       return filteredList[position]
   }

    override fun getItemId(position: Int): Long {
        // Positions double as ids, so an id is valid only for the current set of matches.
        return position.toLong()
    }

    override fun getFilter(): Filter {
        return formFilter
    }

   // set the main list
    fun setData(newList: List<DbForm>) {
        this.values = newList
        // Once a filtering pass has published, the last constraint is run again on the new list;
        // the current matches stay shown until that pass publishes.
        formFilter.originalList = newList
        formFilter.lastConstraint?.let { formFilter.filter(it) }
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        // Inflates a row only when no recycled view is offered.
        if (convertView == null) {
            val inflater = LayoutInflater.from(context)
            convertView = inflater.inflate(R.layout.row_auto_complete, parent, false)
        }
        val strName = convertView!!.findViewById<TextView>(R.id.txt)
        strName.text = filteredList[position].name
        return convertView
    }

    private class FormFilter(val adapterForm: FormAutoCompleteAdapter, var originalList: List<DbForm>) :
        Filter() {
        // Constraint of the last published pass; null until results have been published once.
        var lastConstraint: String? = null

        /**
         * Runs on Filter's worker thread; the local list is handed to publishResults through
         * FilterResults.
         */
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val results = FilterResults()
            val filteredList = ArrayList<DbForm>()
            // An empty or null constraint returns all forms unchanged.
            if (constraint == null || constraint.isEmpty()) {
                filteredList.addAll(originalList)
            } else {
                // For example, " Survey" becomes "survey" and matches a form named "Site Survey
                // A", because the name is also lowercased.
                val filterFormTitle = constraint.toString().toLowerCase(Locale.getDefault()).trim { it <= ' ' }
                var formName: String
                for (form in originalList) {
                    formName = form.name.toLowerCase(Locale.getDefault())
                    if (formName.contains(filterFormTitle))
                        filteredList.add(form)
                }
            }
            results.values = filteredList
            results.count = filteredList.size
            return results
       }
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            // null is stored as "", so the next setData shows every form.
            lastConstraint = constraint?.toString() ?: ""
            try {
                adapterForm.filteredList.clear()
                // Replaces the matches in place on the UI thread, where publishResults runs.
                adapterForm.filteredList.addAll(results.values as List<DbForm>)
            } catch (e: Exception) {
            }

            // With no matches the data set is marked invalid; otherwise observers are told that
            // the contents changed.
            if (results.count > 0) {
                adapterForm.notifyDataSetChanged()
            } else {
                adapterForm.notifyDataSetInvalidated()
            }
        }

    }
}
