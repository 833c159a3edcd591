/*
 * Lists UserResponse entries in an auto-complete style widget, labelling each row with getName.
 * Rows, count and items come from filteredList, which stays empty until updateData copies a list
 * in. Positions double as item ids.
 */
package com.solrania.snapshot.task.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.solrania.snapshot.R
import com.solrania.snapshot.task.model.UserResponse

class UserAdapter(context: Context, textViewResourceId: Int, values: List<UserResponse>)
    : ArrayAdapter<UserResponse>(context, textViewResourceId, values) {

    private val filteredList=ArrayList<UserResponse>()

    fun updateData(list: List<UserResponse>){
        filteredList.clear()
        filteredList.addAll(list)
    }

    override fun getCount(): Int {
        return filteredList.size
    }

    override fun getItem(position: Int): UserResponse {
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
        (contentView!!.findViewById<View>(R.id.txt) as TextView).text = getName(filteredList[position])
        return contentView
    }

    /**
     * Callable without an adapter instance, so the same label can be built outside the adapter.
     */
    companion object {
        /**
         * Joins firstName with userId in parentheses: firstName "A" with userId 7 gives "A(7)".
         */
        fun getName(user: UserResponse): String {
            return user.firstName + "(" + user.userId + ")"
        }
    }


}
