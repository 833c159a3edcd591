/*
 * Shows PlanResponse names as row_auto_complete rows for a list or auto-complete widget. Count,
 * items and rows all come from filteredList, not from the values given to the constructor, so
 * nothing appears until updateData fills it.
 */
package com.solrania.snapshot.task.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.solrania.snapshot.R
import com.solrania.snapshot.task.model.PlanResponse

class PlanAdapter(context: Context, textViewResourceId: Int, values: List<PlanResponse>)
    : ArrayAdapter<PlanResponse>(context, textViewResourceId, values) {

    /**
     * The only source for count, items and row text; it is empty when the adapter is created.
     */
    private val filteredList=ArrayList<PlanResponse>()

    /**
     * Replaces the contents in place. Item ids are positions, so the same plan can get a different
     * id after each call.
     */
    fun updateData(list: List<PlanResponse>){
        filteredList.clear()
        filteredList.addAll(list)
    }

    override fun getCount(): Int {
        return filteredList.size
    }

    override fun getItem(position: Int): PlanResponse {
        return filteredList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var contentView = convertView
        if (contentView == null) {
            val inflater = LayoutInflater.from(context)
            contentView = inflater.inflate(R.layout.row_auto_complete, parent, false)
        }
        (contentView!!.findViewById<View>(R.id.txt) as TextView).text = filteredList[position].name
        return contentView
    }
}
