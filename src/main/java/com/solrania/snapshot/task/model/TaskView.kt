/*
 * Holds the task data shown on screen, passes it between Android components through a Parcel, and
 * builds it from either a stored DbTask or a TaskResponse. Both converters copy the plain fields
 * and parse taskDate into epoch millis and a display string. They then set status, colour and
 * status message in that order, because the colour and the message are read from the status just
 * set. writeToParcel and Creator.createFromParcel must stay in step field for field, since a
 * Parcel has no field names, only a sequence of values.
 */
package com.solrania.snapshot.task.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import com.solrania.snapshot.R
import com.solrania.snapshot.common.TimeUtils
import com.solrania.snapshot.data.DbTask

/** Data class holding the task data displayed on the UI */
data class TaskView(

        var taskId: String,
        var status: TaskStatus = TaskStatus.CANCELLED,
        var taskColor: Int? = R.color.hint_color,
        var name: String? = null,
        var entityId: String? = null,
        var entityName: String? = null,
        var taskDate: String? = null,
        var taskDateInMillis: Long? = null,
        var taskStatusMessage: String? = null,
        var isSubmitted: Boolean = false,
        var startTime: String? = null,
        var endTime: String? = null,
        var resourceId: String? = null,
        var resourceName: String? = null,
        var statusUpdateTime: Long? = null,
        var planId: Long? = null,
        var taskTypeId: Long? = null,
        var taskTypeName: String? = null,
        var taskDefinitionId: Long? = null,
        var cronString: String? = null,
        var updatedBy: String? = null,
        var updatedByUserName: String? = null,
        var error: String? = null,
        var isFormSubmitted: Boolean = false,
        var taskStatusMessageColor: Int = R.color.hint_color

) : Parcelable {

    /**
     * Nullable numbers are written as a presence flag followed by the value, so planId = 42 writes
     * 1 then 42L, and null writes only 0. Strings are written directly because writeString accepts
     * null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(taskId)
            // Written by enum name and read back with TaskStatus.valueOf, so the stored text must
            // match an existing constant or reading throws.
            writeString(status.name)
            taskColor?.let {
                writeInt(1)
                writeInt(it)
            } ?: writeInt(0)
            writeString(name)
            writeString(entityId)
            writeString(entityName)
            writeString(taskDate)
            taskDateInMillis?.let {
                writeInt(1)
                writeLong(it)
            } ?: writeInt(0)
            writeString(taskStatusMessage)
            writeInt(if (isSubmitted) 1 else 0)
            writeString(startTime)
            writeString(endTime)
            writeString(resourceId)
            writeString(resourceName)
            statusUpdateTime?.let {
                writeInt(1)
                writeLong(it)
            } ?: writeInt(0)
            planId?.let {
                writeInt(1)
                writeLong(it)
            } ?: writeInt(0)
            taskTypeId?.let {
                writeInt(1)
                writeLong(it)
            } ?: writeInt(0)
            writeString(taskTypeName)
            taskDefinitionId?.let {
                writeInt(1)
                writeLong(it)
            } ?: writeInt(0)
            writeString(cronString)
            writeString(updatedBy)
            writeString(updatedByUserName)
            writeString(error)
            writeInt(if (isFormSubmitted) 1 else 0)
            // Non-null, so it takes no presence flag and is read last with a plain readInt.
            writeInt(taskStatusMessageColor)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them and passes them by position to
     * the constructor. That works only because the write order also matches the constructor's
     * parameter order. A new field needs a write, a read and a constructor parameter all at the
     * same position.
     */
    class Creator : Parcelable.Creator<TaskView> {
        override fun createFromParcel(parcel: Parcel): TaskView {
            return TaskView(
                    parcel.readString(),
                    TaskStatus.valueOf(parcel.readString()),
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readLong() else null,
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readLong() else null,
                    if (parcel.readInt() != 0) parcel.readLong() else null,
                    if (parcel.readInt() != 0) parcel.readLong() else null,
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readLong() else null,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<TaskView?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TaskView> = Creator()
    }
}

/**
 * Starts from TaskView(taskId), so any field not set here keeps its default. For example,
 * taskStatusMessageColor stays hint_color. name is filled from taskTypeName.
 */
fun DbTask.toTaskView(context: Context): TaskView {
    val taskView = TaskView(taskId)
    taskView.name = taskTypeName
    taskView.entityId = entityId
    taskView.entityName = entityName
    taskView.taskDateInMillis = TimeUtils.getMillis(taskDate)
    // Reformats a timestamp in the first pattern into the weekday, day, month and year form given
    // by the second pattern.
    taskView.taskDate = TimeUtils.getFormattedDate(
        taskDate, "yyyy-MM-dd'T'HH:mm:ss'Z'", "EEE, dd MMM yyyy"
    )
    taskView.startTime = startTime
    taskView.endTime = endTime
    taskView.statusUpdateTime = statusUpdatedTime
    taskView.resourceName = resourceName
    taskView.resourceId = resourceId
    taskView.planId = planId
    taskView.taskTypeId = taskTypeId
    taskView.taskTypeName = taskTypeName
    taskView.taskDefinitionId = taskDefinitionId
    taskView.cronString = cronString
    taskView.isSubmitted = isSubmitted
    taskView.updatedBy = updatedBy
    taskView.updatedByUserName = updatedByUserName
    taskView.error = error
    taskView.isFormSubmitted = isFormSubmitted
    // Status must be set before the next two lines, because both read taskView.status rather than
    // the raw value.
    taskView.status = TaskStatus.getStatus(status)
    taskView.taskColor = TaskStatus.getTaskColor(taskView.status)
    // Passes the whole partly filled TaskView, so every field it may read has to be assigned above
    // this line.
    taskView.taskStatusMessage = TaskStatus.getTaskStatusMessage(taskView, context)
    return taskView
}

/**
 * Returns null when the response has no taskId. Unlike the DbTask version, it does not copy
 * isSubmitted, error or isFormSubmitted, so those stay false, null and false.
 */
fun TaskResponse.toTaskView(context: Context): TaskView? {
    if (taskId == null) {
        return null
    } else {
        val taskView = TaskView(taskId!!)
        taskView.name = taskTypeName
        taskView.entityName = entityName
        taskView.entityId = entityId
        taskView.taskDateInMillis = TimeUtils.getMillis(taskDate)
        taskView.taskDate = TimeUtils.getFormattedDate(
            taskDate, "yyyy-MM-dd'T'HH:mm:ss'Z'", "EEE, dd MMM yyyy"
        )
        taskView.startTime = startTime
        taskView.endTime = endTime
        if (statusUpdatedTime != null) {
            // statusUpdatedTime is converted to millis here, while the DbTask converter copies its
            // value as is. When the response has no value, statusUpdateTime stays null.
            taskView.statusUpdateTime = TimeUtils.getMillis(statusUpdatedTime!!)
        }
        taskView.resourceName = resourceName
        taskView.resourceId = resourceId
        taskView.planId = planId
        taskView.taskTypeId = taskTypeId
        taskView.taskTypeName = taskTypeName
        taskView.taskDefinitionId = taskDefinitionId
        taskView.cronString = cronString
        taskView.updatedBy = updatedBy
        taskView.updatedByUserName = updatedByUserName
        taskView.status = TaskStatus.getStatus(status)
        taskView.taskColor = TaskStatus.getTaskColor(taskView.status)
        taskView.taskStatusMessage = TaskStatus.getTaskStatusMessage(taskView, context)
        return taskView
    }
}

const val PENDING = "PENDING"
const val COMPLETED = "COMPLETED"
const val CANCELLED = "CANCELLED"
