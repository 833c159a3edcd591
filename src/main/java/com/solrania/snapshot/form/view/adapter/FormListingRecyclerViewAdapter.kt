/*
 * Shows DbForm names in a RecyclerView and narrows them by a case-insensitive substring match on
 * the name. The Filter scans the full mValues list and builds the matches. publishResults swaps
 * that list into mFilterdValues, reports the new size through itemCountAdapterInterface and
 * redraws. Binding, item counting and click lookups all read mFilterdValues, so every position
 * refers to the filtered list. Click throttling uses a timestamp kept in the companion object,
 * which all instances and rows share.
 */
package com.solrania.snapshot.form.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solrania.snapshot.R
import com.solrania.snapshot.data.DbForm

import java.util.ArrayList
import java.util.Locale

class FormListingRecyclerViewAdapter(
    private val mValues: List<DbForm>,
    private val mListener: ItemClickListener?,
    private val itemCountAdapterInterface: ItemCountAdapterInterface
) : RecyclerView.Adapter<FormListingRecyclerViewAdapter.ViewHolder>(), Filterable {
    /**
     * Starts as the same list object as mValues, so every form is shown until a filter result is
     * published.
     */
    var mFilterdValues: MutableList<DbForm> = mValues as MutableList<DbForm>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_form_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Position indexes the filtered list, not mValues.
        val form = mFilterdValues[position]
        holder.mContentView.text = form.name
    }

    override fun getItemCount(): Int {
        return mFilterdValues.size
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val filterResults = FilterResults()
                val charString = constraint.toString()
                val result: MutableList<DbForm>
                // An empty query hands back the full list itself instead of a copy, which restores
                // the unfiltered view.
                if (charString.isEmpty()) {
                    result = mValues as MutableList<DbForm>
                } else {
                    val filteredList = ArrayList<DbForm>()
                    for (form in mValues) {
                        // Both sides are lowercased with Locale.ENGLISH, so a query of "insp"
                        // matches a form named "Site Inspection".
                        if (form.name.lowercase(Locale.ENGLISH).contains(charString.lowercase(Locale.ENGLISH))) {
                            filteredList.add(form)
                        }
                    }
                    result = filteredList
                }
                filterResults.values = result
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                if (results != null) {
                    mFilterdValues = results.values as MutableList<DbForm>
                    // True is passed on every published result, including the full list returned
                    // for an empty query.
                    itemCountAdapterInterface.setItemCount(mFilterdValues.size, true)
                    notifyDataSetChanged()
                }
            }
        }
    }

    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val mContentView: TextView

        init {
            mContentView = mView.findViewById(R.id.content)
            mView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Ignore clicks arriving within CLICK_TIME_INTERVAL of the last accepted one
                    val currentClickTime = System.currentTimeMillis()
                    val elapseTime: Long = currentClickTime - mLastClickTime

                    if (elapseTime < CLICK_TIME_INTERVAL) {
                        return
                    }
                    // Only accepted clicks move the timestamp, so a burst of taps keeps being
                    // measured from the first accepted one.
                    mLastClickTime = currentClickTime
                    // adapterPosition is read at click time and indexes mFilterdValues, so the
                    // listener receives the form the row currently shows.
                    mListener?.onItemClick(mFilterdValues[adapterPosition])
                }
            })
        }
    }

    companion object {
        /**
         * Starts at the moment the companion object is initialised, so any click within the
         * interval after that is also ignored.
         */
        var mLastClickTime: Long = System.currentTimeMillis()
        /**
         * Compared against a difference of currentTimeMillis values, so this is 1000 ms.
         */
        var CLICK_TIME_INTERVAL: Int = (1000).toInt()
    }

    interface ItemClickListener {
        fun onItemClick(form: DbForm)
    }

    interface ItemCountAdapterInterface {
        fun setItemCount(itemCount: Int, isFilterApplied: Boolean)
    }
}
