/*
 * Turns a flat string map from a notification payload into a MessageDataModel. ModelMapper.from
 * starts from a default instance and copies each known key into its property inside apply, so any
 * key missing from the map leaves that property at its default. Two keys hold comma-separated
 * values and become lists, and taskType falls back to an empty string so it is never null. groupId
 * and newResourceName are not read from the map, so instances built by from keep them null.
 */
package com.solrania.snapshot.notification

/**
 * Every property has a default, so the no-argument constructor used by ModelMapper.from works, and
 * the list fields start empty rather than null.
 */
data class MessageDataModel(
        var type: String? = null,
        var subtype: String? = null,
        var taskId: String? = null,
        var taskIds: List<String> = emptyList(),
        var groupId: String? = null,
        var appId: String? = null,
        var title: String? = null,
        var text: String? = null,
        var action: String? = null,
        var resourceId: String? = null,
        var resourceName: String? = null,
        var taskDefinitionId: String? = null,
        var oldTaskStartTime: String? = null,
        var newTaskStartTime: String? = null,
        var editedTaskStartTime: String? = null,
        var supervisorIds: List<String> = emptyList(),
        var updatedOn: String? = null,
        var updatedBy: String? = null,
        var taskReminderScheduledTime: String? = null,
        var taskType: String = "",
        var oldResourceName: String? = null,
        val newResourceName: String? = null
) {
    /**
     * Most map keys match the property names, but two differ: supervisors fills supervisorIds and
     * reminderTime fills taskReminderScheduledTime. Lookups are exact and case-sensitive, so any
     * other spelling is ignored.
     */
    object ModelMapper {
        private const val KEY_TYPE = "type"
        private const val KEY_SUBTYPE = "subtype"
        private const val KEY_TASK_ID = "taskId"
        private const val KEY_TASK_IDS = "taskIds"
        private const val KEY_APP_ID = "appId"
        private const val KEY_TITLE = "title"
        private const val KEY_TEXT = "text"
        private const val KEY_TASK_DEFINITION_ID = "taskDefinitionId"
        private const val KEY_ACTION = "action"
        private const val KEY_OLD_TASK_START_TIME = "oldTaskStartTime"
        private const val KEY_NEW_TASK_STAT_TIME = "newTaskStartTime"
        private const val KEY_EDITED_TASK_START_TIME = "editedTaskStartTime"
        private const val KEY_SUPERVISORS_ID = "supervisors"
        private const val KEY_RESOURCE_ID = "resourceId"
        private const val KEY_RESOURCE_NAME = "resourceName"
        private const val KEY_UPDATED_ON = "updatedOn"
        private const val KEY_UPDATED_BY = "updatedBy"
        private const val KEY_TASK_REMINDER_SCHEDULED_TIME = "reminderTime"
        private const val KEY_TASK_TYPE = "taskType"
        private const val KEY_OLD_RESOURCE_NAME = "oldResourceName"

        fun from(notificationData: Map<String, String>): MessageDataModel = MessageDataModel().apply {
            type = notificationData.get(KEY_TYPE)
            subtype = notificationData.get(KEY_SUBTYPE)
            taskId = notificationData.get(KEY_TASK_ID)
            // Split keeps every piece as it is: "a,b" gives [a, b], "a, b" gives [a, " b"] with
            // the space kept, and "a," gives [a, ""]. Without the key, the list stays empty.
            notificationData.get(KEY_TASK_IDS)?.let {
                taskIds = it.split(",")
            }
            appId = notificationData.get(KEY_APP_ID)
            title = notificationData.get(KEY_TITLE)
            text = notificationData.get(KEY_TEXT)
            action = notificationData.get(KEY_ACTION)
            resourceId = notificationData.get(KEY_RESOURCE_ID)
            resourceName = notificationData.get(KEY_RESOURCE_NAME)
            taskDefinitionId = notificationData.get(KEY_TASK_DEFINITION_ID)
            oldTaskStartTime = notificationData.get(KEY_OLD_TASK_START_TIME)
            newTaskStartTime = notificationData.get(KEY_NEW_TASK_STAT_TIME)
            editedTaskStartTime = notificationData.get(KEY_EDITED_TASK_START_TIME)
            // Uses the same splitting rule as taskIds, reading from the supervisors key.
            notificationData.get(KEY_SUPERVISORS_ID)?.let {
                supervisorIds = it.split(",")
            }
            updatedOn = notificationData.get(KEY_UPDATED_ON)
            updatedBy = notificationData.get(KEY_UPDATED_BY)
            taskReminderScheduledTime = notificationData.get(KEY_TASK_REMINDER_SCHEDULED_TIME)
            // The elvis default keeps taskType non-null, matching its non-nullable declaration.
            taskType = notificationData.get(KEY_TASK_TYPE) ?: ""
            oldResourceName = notificationData.get(KEY_OLD_RESOURCE_NAME)
        }
    }
}
