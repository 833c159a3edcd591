/*
 * Supplies status strings to a spinner. In the drop-down, position 0 is styled as a header row and
 * every later position as a normal value. The closed spinner view is left to ArrayAdapter with
 * textViewResourceId, while getDropDownView builds each drop-down row itself.
 */
package com.solrania.snapshot.task.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.solrania.snapshot.R

class TaskStatusAdapter(context: Context, textViewResourceId: Int, private val values: List<String>)
    : ArrayAdapter<String>(context, textViewResourceId, values) {

    override fun getCount(): Int {
        return values.size
    }

    override fun getItem(position: Int): String? {
        return values[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A new view is inflated on every call and convertView is never reused, so the header
        // colors set for position 0 cannot carry over to other rows.
        val view = LayoutInflater.from(context).inflate(R.layout.spinner_dropdown, parent, false)
        val label = (view.findViewById<View>(R.id.textView1) as TextView).apply { text = values[position] }
        if (position == 0) {
            label.setTextColor(ContextCompat.getColor(context, R.color.key))
            label.setBackgroundResource(R.color.header_background)
        } else {
            label.setTextColor(ContextCompat.getColor(context, R.color.value))
            label.setBackgroundResource(R.color.spinner_background)
        }
        return view
    }

}
