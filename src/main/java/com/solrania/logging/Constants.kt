/*
 * Shared settings for the file logger: the rotation size in KB, log folder and file naming, the
 * bulk upload content type, the index date pattern and preference keys.
 */
package com.solrania.logging

object Constants {
    const val FILE_SIZE_LIMIT_KB  = 25
    const val LOG_DIRECTORY_NAME = "_logs"
    const val LOG_FILE_EXTENSION = "log"
    const val LOG_FILE_NAME_FORMAT = "yyyy-MM-dd HH:mm:ss"
    const val CONTENT_TYPE_HEADER = "Content-Type"
    const val CONTENT_ND_JSON_TYPE = "application/x-ndjson"
    const val INDEX_DATE_FORMAT = "yyyy.MM.dd"
    const val LOG_PREF_NAME = "esLog"
    const val LOG_FILE_NAME_KEY = "logFileKey"
}
