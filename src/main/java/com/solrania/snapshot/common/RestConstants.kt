/*
 * Holds shared REST constants: an app name, page sizes of 50 for task configs and entities, and
 * HTTP header names.
 */
package com.solrania.snapshot.common

object RestConstants {
    const val FIREBASE_APP_NAME = "snapshot"
    const val  TASK_CONFIG_SIZE = 50
    const val ENTITIES_SIZE = 50
    //Headers
    const val Content_TYPE_HEADER = "Content-Type"
    const val APP_NAME_HEADER = "x-app-name"
    const val APP_VERSION_HEADER = "x-app-ver"
    const val DEVICE_ID_HEADER = "x-device-id"
    const val AUTH_TOKEN_HEADER = "x-access-token"
    const val TOKEN_EXPIRY_HEADER = "expires_in"
    /**
     * Standard HTTP conditional-request header; its value is a GMT date like the one
     * getTimeFromMillis produces.
     */
    const val IF_MODIFIED_SINCE_HEADER = "If-Modified-Since"

}
