/*
 * Shows a list of form submissions in a RecyclerView, binding each row's name, date, entity and a
 * status icon that marks an error, a pending upload or a synced item with media. The adapter works
 * on its own mutable copy of the list. Callers grow it with addData, replace one row with
 * updateData, or empty it with clear. addData and clear report the new total size through
 * ItemCountAdapterInterface. Row clicks are throttled and then passed to ItemClickListener with
 * that row's item.
 */
package com.solrania.snapshot.form.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.solrania.snapshot.R
import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.common.AppUtil
import com.solrania.snapshot.form.model.FormSubmissionListVO

class FormSubmissionListRecyclerViewAdapter(
    values: List<FormSubmissionListVO>,
    private val mListener: ItemClickListener?, private val itemCountAdapterInterface : ItemCountAdapterInterface
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * Copied from the constructor argument, so changes here do not touch the caller's list; clear
     * swaps in a new list rather than emptying this one.
     */
    private var mValues: MutableList<FormSubmissionListVO> = values.toMutableList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return FormSubmissionViewHoler(inflater.inflate(R.layout.fragment_form_submission_item, parent, false))
    }

    override fun getItemCount(): Int = mValues.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holer = holder as FormSubmissionViewHoler
        val vo =mValues[position]
        holer.mContentView.text = vo.formName
        if (vo.submittedOn != null) {
            holer.mFormDate.text = vo.submittedOn
        }
        holer.mFormEntity.text = AppUtil.showValueOrUnknown(vo.entityName, null)

        // Synced items show the icon only when mediaPath is set, and unsynced items always show
        // it; showErrorIcon may then force it visible.
        if (vo.isSync) {
            if (vo.mediaPath != null) {
                holer.mSyncView.visibility = View.VISIBLE
            } else {
                holer.mSyncView.visibility = View.GONE
            }
        } else if (!vo.isSync) {
            holer.mSyncView.visibility = View.VISIBLE
        } else {
            holer.mSyncView.visibility = View.GONE
        }
        // show the error icon on form submission item if there are some errors
        showErrorIcon(vo, holer)

    }

    // show the error icon on form submission item if there are some errors
    private fun showErrorIcon(item: FormSubmissionListVO,viewHolder: FormSubmissionViewHoler){
        // A non-empty error code, error message or proof error message counts as an error, and an
        // empty string counts as none. With no error, the visibility chosen in onBindViewHolder is
        // kept and only the drawable changes.
        if((item.errorCode != null && item.errorCode!!.isNotEmpty())
            || (item.errorMessage != null && item.errorMessage!!.isNotEmpty())
            || (item.proofErrorMessage!= null && item.proofErrorMessage!!.isNotEmpty())){
            viewHolder.mSyncView.visibility = View.VISIBLE
            viewHolder.mSyncView.setImageDrawable(ContextCompat.getDrawable(MyApplication.get().appContext,
                R.drawable.ic_error_red_24dp))
        }else{
            viewHolder.mSyncView.setImageDrawable(ContextCompat.getDrawable(MyApplication.get().appContext,
                R.drawable.ic_cloud_upload))
        }
    }

    inner class FormSubmissionViewHoler(mView: View) : RecyclerView.ViewHolder(mView) {
        val mFormDate: TextView = mView.findViewById(R.id.submissionDate)
        val mContentView: TextView = mView.findViewById(R.id.formName)
        val mFormEntity: TextView = mView.findViewById(R.id.formEntity)
        val mSyncView: ImageView = mView.findViewById(R.id.uploadView)

        /**
         * The last click time lives in the companion object, so it is shared by every row and
         * every adapter instance. For example, a click accepted at 5000 ms means a click at 5600
         * ms is ignored and one at 6100 ms is accepted.
         */
        init {
            mView.setOnClickListener {
                val currentClickTime = System.currentTimeMillis()

                // ignore clicks that come too quickly after the previous one
                if (currentClickTime - mLastClickTime < CLICK_TIME_INTERVAL) {
                    return@setOnClickListener
                }

                mLastClickTime = currentClickTime

                mListener?.onItemClick(mValues[adapterPosition])
            }

        }
    }

    interface ItemCountAdapterInterface {
        fun setItemCount(itemCount: Int)
    }

    interface ItemClickListener {
        fun onItemClick(formSubmissionListVO: FormSubmissionListVO)
    }

    /**
     * Returns the index of the item with this id, or -1 if there is none. single() throws if more
     * than one item shares the id, which addData's duplicate check avoids for items added through
     * it.
     */
    fun getPosition(formSubmissionId: String) : Int{
        val value = mValues.filter { it.formSubmissionId == formSubmissionId}.toList()
        if(value.isEmpty()){
            return -1
        }
        return mValues.indexOf(value.single())
    }

    fun getFormSubmissionData(position: Int) : FormSubmissionListVO{
        return mValues[position]
    }

    /**
     * Duplicates are skipped. Each item is checked against mValues after earlier items from this
     * call were added, so repeats within newList are skipped too.
     */
    fun addData(newList: List<FormSubmissionListVO>){
        // For example, with 3 items and a newList of 3 where one id already exists, startIndex is
        // 3 and endIndex is 5, so rows 3 and 4 are announced as inserted.
        val startIndex = mValues.size;
        val iter = newList.iterator();
        while(iter.hasNext()){
            val vo = iter.next();
            // Check if there is any duplicate data
            val index = mValues.indexOfFirst { item -> item.formSubmissionId == vo.formSubmissionId}
            if(index == -1)
                mValues.add(vo)
        }
        val endIndex = mValues.size;
        // The value passed on is the full list size, not the number of items added.
        itemCountAdapterInterface.setItemCount(endIndex)
        notifyItemRangeInserted(startIndex, endIndex - startIndex)
    }

    // update the form submission data from selected position
    fun updateData(position: Int,formSubmissionListVO: FormSubmissionListVO){
        // The position must already exist in the list, and no duplicate-id check is made here.
        mValues[position] = formSubmissionListVO
        notifyItemChanged(position)
    }

    fun clear(){
        mValues = mutableListOf()
        itemCountAdapterInterface.setItemCount(mValues.size)
        notifyDataSetChanged()
    }

    companion object{
        /**
         * Starts when the companion is initialized, so a click within the first 1000 ms after that
         * is also ignored.
         */
        private var mLastClickTime : Long = System.currentTimeMillis()
        private var CLICK_TIME_INTERVAL = 1000
    }
}
