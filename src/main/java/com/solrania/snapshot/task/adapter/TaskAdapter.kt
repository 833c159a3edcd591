/*
 * Renders a RecyclerView of TaskView rows with an optional loading row at the end. A null entry in
 * tasks stands for the loading spinner: getItemViewType maps it to ITEM_LOADING,
 * onCreateViewHolder builds the matching holder, and onBindViewHolder either fills the task fields
 * or shows the progress bar. showLoading appends that null, and hideLoading removes it only when
 * it is the last entry, so the two calls pair around each load. The list given to the constructor
 * is changed directly, so the caller's reference sees every change.
 */
package com.solrania.snapshot.task.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.solrania.snapshot.R
import com.solrania.snapshot.task.model.TaskView

class TaskAdapter(private val tasks: MutableList<TaskView?>, val clickListener: (TaskView) -> Unit):RecyclerView.Adapter<RecyclerView.ViewHolder>() {

//     region parameters
    private val ITEM_LOADING = 1
    /**
     * The view type for non-null entries; for tasks [t1, t2, null] the types are 0, 0, 1.
     */
    private var ITEM_TASK = 0
    /**
     * Captured when the first task holder is created. Binding reads it only for task holders,
     * which can exist only after that step, so it is always set before use.
     */
    private lateinit var context: Context
//     endregion
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == ITEM_TASK) {
            val itemView =
                LayoutInflater.from(parent.context).inflate(R.layout.task_item, parent, false)
            context = parent.context
            return TaskViewHolder(itemView)
        }
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false)
        return LoadingViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return tasks.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (tasks[position] != null) ITEM_TASK else ITEM_LOADING
    }

    /**
     * Clears and refills the shared list in place; this method sends no change notification
     * itself.
     */
    fun updateData(_tasks: kotlin.collections.List<TaskView?>) {
        tasks.clear()
        tasks.addAll(_tasks)
    }


    fun showLoading() {
        tasks.add(null)
        notifyItemInserted(tasks.size - 1)
    }

    fun hideLoading() {
        // Guards against an empty list, where lastIndex would be -1.
        if(tasks.size==0) return
        val lastIndex = tasks.size - 1
        // Only a trailing null is removed, so a repeated call, or a call without a preceding
        // showLoading, leaves real tasks alone.
        if (tasks[lastIndex] == null) {
            tasks.removeAt(lastIndex)
            notifyItemRemoved(lastIndex)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TaskViewHolder) {
            val taskView = tasks[position]
            if (taskView != null) {
                // When taskColor is null, the identifier's background is left as it was.
                if (taskView.taskColor != null) {
                    taskView.taskColor?.let {
                        val color = it
                        holder.txtTaskStatusIdentifier.setBackgroundColor(
                            ContextCompat.getColor(
                                context,
                                color

                            )
                        )
                    }
                }
                holder.txtTaskName.text = taskView.name
                holder.txtStoreName.text = taskView.entityName
                holder.txtTaskDate.text = taskView.taskDate
                holder.txtTaskCompletionDate.text = taskView.taskStatusMessage
                // taskStatusMessageColor goes through ContextCompat.getColor, so it must be a
                // color resource id rather than a raw color value.
                holder.txtTaskCompletionDate.setTextColor(
                    ContextCompat.getColor(
                        context,
                        taskView.taskStatusMessageColor
                    )
                )
                showTaskStateIcon(taskView, holder)

                // The row and the arrow both pass the same TaskView, captured at bind time.
                holder.layoutMainTask.setOnClickListener {
                    clickListener(taskView)
                }
                holder.imgRightArrow.setOnClickListener {
                    clickListener(taskView)
                }
            }
        } else if (holder is LoadingViewHolder) {
            val loadingViewHolder = holder
            loadingViewHolder.loadingProgressBar.visibility = View.VISIBLE
        }
    }


    private fun showTaskStateIcon(taskView: TaskView, holder: TaskViewHolder) {
        // A submitted task takes precedence over one with an error. The GONE branch hides the icon
        // on recycled holders that showed one before.
        if (taskView.isSubmitted ) {
            holder.imgCloudUpload.visibility = View.VISIBLE
            holder.imgCloudUpload.setImageResource(R.drawable.ic_cloud_upload)
        } else if (!taskView.error.isNullOrBlank()) {
            holder.imgCloudUpload.visibility = View.VISIBLE
            holder.imgCloudUpload.setImageResource(R.drawable.ic_error_red_24dp)
        } else {
            holder.imgCloudUpload.visibility = View.GONE
        }
    }

    class TaskViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtTaskStatusIdentifier: TextView = itemView.findViewById(R.id.txt_task_status_identifier)
        val txtTaskName: TextView = itemView.findViewById(R.id.txt_task_name)
        val txtStoreName: TextView = itemView.findViewById(R.id.txt_store_name)
        val txtTaskDate: TextView = itemView.findViewById(R.id.txt_task_date)
        val txtTaskCompletionDate: TextView = itemView.findViewById(R.id.txt_task_completion_date)
        val imgCloudUpload: ImageView = itemView.findViewById(R.id.img_cloud_upload)
        val imgRightArrow: ImageView = itemView.findViewById(R.id.img_right_arrow)
        val layoutMainTask: ConstraintLayout = itemView.findViewById(R.id.layout_main_task)
    }

    class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val loadingProgressBar: ProgressBar = itemView.findViewById(R.id.progressBar)
    }
}
