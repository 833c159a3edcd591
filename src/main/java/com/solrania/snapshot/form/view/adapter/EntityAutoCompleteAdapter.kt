/*
 * Feeds an autocomplete dropdown from a filtered copy of an entity list instead of the list given
 * to ArrayAdapter. Count, items and rows all read filteredList, which only
 * EntityFilter.publishResults fills. performFiltering does a case-insensitive substring match on
 * each entity's name. setData swaps the filter's source and runs the last published constraint
 * again, so the dropdown stays consistent with the text typed so far.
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
import com.solrania.snapshot.common.model.EntityResponse

import java.util.Locale

/**
 * The list passed to ArrayAdapter's constructor is not what this adapter displays; the overrides
 * below read filteredList.
 */
internal class EntityAutoCompleteAdapter(context: Context, textViewResourceId: Int, values: List<EntityResponse>) :ArrayAdapter<EntityResponse>(context, textViewResourceId, values){

     private var values: List<EntityResponse> = values
     /**
      * Empty until a filtering pass publishes, so the dropdown shows nothing before the first
      * pass.
      */
     private val filteredList = ArrayList<EntityResponse>()
     private var entityFilter = EntityFilter(this, values)

    //Get count of filtered items
    override fun getCount(): Int {
        return filteredList.size
    }

    //get entity from filtered list
    override fun getItem(position: Int): EntityResponse {
        // The position indexes the current matches, not values.
        return filteredList[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids are positions within the current matches, so the same id can point to a different
        // entity after a new pass.
        return position.toLong()
    }

     //return the filter
    override fun getFilter(): Filter {
        return entityFilter
    }

     // set the main list
    fun setData(newList: List<EntityResponse>) {
        values = newList
        // The filter's source changes and, once a filtering pass has published, the last constraint
        // is run again; filteredList keeps its old matches until that pass publishes.
        entityFilter.originalList = newList
        entityFilter.lastConstraint?.let { entityFilter.filter(it) }
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        // Reuses a recycled row view and inflates a new one only when there is none to reuse.
        if (convertView == null) {
            val inflater = LayoutInflater.from(context)
            convertView = inflater.inflate(R.layout.row_auto_complete, parent, false)
        }
        val strName = convertView!!.findViewById<TextView>(R.id.txt)
        strName.text = filteredList[position].name
        return convertView
    }

     // Filter Class
    private class EntityFilter(val entityAdapter: EntityAutoCompleteAdapter, var originalList: List<EntityResponse>) : Filter() {
        // Constraint of the last published pass; null until results have been published once.
        var lastConstraint: String? = null

        /**
         * Filter runs this method on a worker thread, so it builds a new list and leaves
         * filteredList untouched until publishResults.
         */
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val results = FilterResults()
            val filteredEntities = ArrayList<EntityResponse>()
            // A null or empty constraint matches everything; for example, clearing the text lists
            // every entity.
            if (constraint==null || constraint.isEmpty()){
                filteredEntities.addAll(originalList)
            }

            else{
                // Lowercases the constraint using the default locale and strips characters at or
                // below ' ' from both ends; for example, "  Acme " becomes "acme", which matches
                // the name "ACME Corp".
                var filterConstraint = constraint.toString().toLowerCase(Locale.getDefault()).trim({ it<=' '})
                var entityName:String
                for ( entityResponse in originalList){
                    // Names are lowercased but not trimmed, so matching is a plain substring
                    // search inside the full name.
                    entityName = entityResponse.name.toLowerCase(Locale.getDefault())
                    if (entityName.contains(filterConstraint))
                        filteredEntities.add(entityResponse)
                }
            }
            results.values = filteredEntities
            results.count = filteredEntities.size
            return results
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            // A null constraint is stored as "", and a later setData re-filters with "", which
            // returns the whole list.
            lastConstraint = constraint?.toString() ?: ""
            try {
                entityAdapter.filteredList.clear()
                entityAdapter.filteredList.addAll(results.values as List<EntityResponse>)
            } catch (e: Exception) {
            }

            // Zero matches invalidates the data set; otherwise the dropdown is refreshed with the
            // new matches.
            if (results.count > 0) {
                entityAdapter.notifyDataSetChanged()
            } else {
                entityAdapter.notifyDataSetInvalidated()
            }
        }

    }
}
