/*
 * Holds the string keys, numeric codes, size limits and date patterns that the rest of the app
 * shares, with no logic or state of its own. Each value is a compile-time constant, so it is
 * copied into the code that uses it. Members marked internal are visible only inside this module,
 * and the others are public.
 */
package com.solrania.snapshot.common

object Constants {

    const val APP_ID = "appId"
    const val PLAN_ID = "plandId"
    const val FORM_ID = "formId"
    const val FROM_DATE_ID = "fromDateId"
    const val TO_DATE_ID = "toDateId"
    const val APP_NAME = "appName"
    const val DATA = "data"
    const val FROM_DATE = "fromDate"
    const val TO_DATE = "toDate"

    const val G008 = "G008"
    const val G001 = "G001"
    const val UA002 = "UA002"

    /**
     * All four role strings share the ROLE_ prefix. Plain String equality is exact and
     * case-sensitive, so a check must match the whole value.
     */
    const val ROLE_SUPERUSER = "ROLE_su"
    const val ROLE_ADMIN = "ROLE_do"
    const val ROLE_MANAGER = "ROLE_sm"
    const val ROLE_OPERATOR = "ROLE_ko"

    const val LAST_LOGIN_TIME = "last_login_time"

    const val APP_NAME_VERSION = "ss"

    const val SESSION_DATE_INPUT_FIELD_KEY = "session_date"

    const val COLON = ":"
    const val HASH = "#"
    internal const val KID = "kid"
    internal const val UID = "uid"
    internal const val MOBILE = "mob"
    internal const val ALTERNATE_MOBILE = "altMobile"
    internal const val AUTH_TOKEN = "auth"
    internal const val TOKEN_EXPIRY = "expiry"
    internal const val USER_EMAIL = "ueml"
    internal const val FNAME = "fn"
    internal const val LNAME = "ln"
    internal const val ROLE = "rle"
    internal const val PRMS = "prms"
    internal const val STREET_ADDRESS = "sa"
    internal const val CITY = "cty"
    internal const val DISTRICT = "dst"
    internal const val TALUK = "tlk"
    internal const val STATE = "ste"
    internal const val PIN = "pc"
    internal const val COUNTRY = "cn"
    internal const val PWD_ENCODED = "dwp"
    internal const val SUPPORT_NAME = "scnm"
    internal const val SUPPORT_PHONE = "sphn"
    internal const val SUPPORT_EMAIL = "seml"

    internal const val RESOURCE_ID = "resourceId"
    internal const val RESOURCE = "resource"
    internal const val IS_FILTER_APPLIED = "isFilterApplied"
    internal const val IS_RESET = "isReset"
    internal const val TENANT_ID = "tenantId"
    /**
     * PAGE_SIZE and TASK_SIZE are both 50 but are separate constants, so either can change without
     * affecting the other.
     */
    internal const val PAGE_SIZE = 50

    internal const val OFFSET = "offset"
    internal const val TASK_SIZE = 50
    internal const val TASK_MAX_SIZE_IN_LOCAL = 500
    /**
     * Defined as TASK_MAX_SIZE_IN_LOCAL, so changing 500 changes both values; at TASK_SIZE 50 that
     * is 10 batches.
     */
    internal const val TASKS_MAX_COUNT = TASK_MAX_SIZE_IN_LOCAL
    internal const val TIME = "time"
    internal const val ACQUIRED_ON = "token_acquired_timemills"
    internal const val FIREBASE_TOKEN = "firbase_token"
    internal const val APP_UPGRAGE_REQUEST_CODE = 6666
    internal const val TRUE = "true"
    internal const val IMAGE_MIME_TYPE = "image/jpeg"
    internal const val IMAGE_MIME_TYPE_PREFIX = "image/"
    internal const val FILE_DIRECTORY = "form_images"
    internal const val DATABASE_NAME = "snapshot"
    internal const val DATABASE_VERSION = 3
    internal const val DEFAULT_COUNTRY = "IN"
    internal const val DEFAULT_LANG = "en"
    internal const val FORM_LIST = "formList"
    internal const val FORM_SUBMISSION_LIST = "formSubmissionList"
    internal const val FORM_DATA = "argFormData"
    internal const val FORM_SUBMISSION_ID = "argFormSubmissionID"
    internal const val FORM_SUBMISSION_RESULT_CODE = 1332
    internal const val TASK_FORM_SUBMISSION_RESULT_CODE = 1334
    internal const val SHOW_APPS_SCREEN = "showAppsScreen"
    internal const val MULTIPLE_DATA = "multipledata"
    /**
     * Declared as a Long (300L), so it can be passed where a Long is expected without conversion.
     */
    internal const val DEBOUNCE_VALUE = 300L
    /**
     * NO_ERROR and APP_NO_UPDATE are both -1, so a stored -1 alone does not tell which meaning
     * applies.
     */
    internal const val NO_ERROR = -1
    /**
     * 400, 401 and 403 are standard HTTP status codes, while 499 is not one of the standard codes.
     */
    const val HTTP_FORBIDDEN_ACCESS = 403
    const val HTTP_BAD_REQUEST = 400
    const val HTTP_UNAUTHORIZED = 401
    const val INTERNAL_CLIENT_ERROR = 499
    internal const val APP_UPGRADE_MILLISECONDS_KEY = "upgradeMilliSeconds"
    internal const val APP_UPGRADE_VERSION_KEY = "upgradeVersionKey"
    internal const val APP_NO_UPDATE = -1
    internal const val MY_SUBMISSION_TYPE = 1
    internal const val ALL_SUBMISSION_TYPE = 0

    /********************Form submission **************************/
    const val FORM_SUBMISSION_SORTING_ORDER = "updatedOn,desc"
    const val NOTIFICATION_ACTION = "notification_action"
    const val NOTIFICATION_ID = "notification_id"
    /**
     * The three proof-upload states are 1, 0 and -1, so each state maps to its own value.
     */
    const val PROOF_UPLOAD_IN_PROGRESS = 1
    const val PROOF_UPLOAD_SUCCESS = 0
    const val PROOF_UPLOAD_FAILURE = -1
    /**
     * Two separate limits, 3 and 4; neither is derived from the other.
     */
    const val PROOF_UPLOAD_RETRY_COUNT = 3
    const val PROOF_MAX_RETRY = 4

    /**
     * In this pattern 'T' and 'Z' are quoted literals, so Z is printed as text rather than read as
     * an offset, and SSS adds three millisecond digits.
     */
    const val API_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
    /**
     * These are keys whose stored values are patterns, and the defaults follow.
     */
    const val DATE_TIME_FORMAT = "dateTimeFormat"
    const val DATE_FORMAT = "dateFormat"
    const val DEFAULT_DATE_TIME_FORMAT = "dd/MM/yy h:mm a"
    const val DEFAULT_DATE_FORMAT = "dd/MM/yy"
    const val TASK_CONFIG = "task_config"

    /**
     * 'GMT' is literal text, while the unquoted Z is a numeric zone offset such as +0530.
     */
    const val FORM_FILTER_DATE_FORMAT = "EEE MMM dd yyyy HH:mm:ss 'GMT'Z"
    /**
     * The from-date pattern has no time part, while the to-date pattern keeps hours, minutes and
     * seconds, so the end of a range can carry a time of day.
     */
    const val FORM_FILTER_FROM_DATE_FORMAT = "dd/MM/yyyy"
    const val FORM_FILTER_TO_DATE_FORMAT = "dd/MM/yyyy HH:mm:ss"
    /**
     * A cap of 200 at 50 per page allows at most 4 pages.
     */
    const val FORM_SUBMISSION_MAX_COUNT = 200
    const val FORM_SUBMISSION_DATA_SIZE_PER_PAGE = 50

    const val FORM_SUBMISSION_DATE_FORMAT = "yyyy/MM/dd"

    const val ENTITY_ID = "entityId"
    const val ENTITY = "entity"
    const val PLAN = "plan"
    const val START_TIME = "startTime"
    const val END_TIME = "endTime"

    const val FROM = "from"
    const val TO = "to"
    const val STATUS = "status"
    const val LOGOUT_LOCALLY = "logOutLocally"
    /**
     * Same as API_DATE_FORMAT without the milliseconds, and identical to UTC_FORMAT.
     */
    const val SUBMISSION_API_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'"


    const val LOGIN = "login"

    const val RESET = "reset"

    const val SUBMISSION_FILE_DIRECTORY = "submission"

    const val FORM_SESSION_DATE_FORMAT = "yyyy-MM-dd"

    const val EMPTY_SPACE = " "
    const val DATE_WITH_DAY = "EEE, dd MMM yyyy"
    const val KEY_MEDIA_UPLOAD = "media"

    /**
     * The pattern has no zone field, so a formatter built from it uses the default zone unless
     * another zone is set.
     */
    const val IF_MODIFIED_SINCE_DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss"

    const val UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'"

    const val DATE = "date"

    const val IS_MY_TASKS = "isMyTasks"
    const val IS_FROM_FORM_LIST = "isFromFormList"
    const val TASK_ID = "task_id"
    const val FORM_DATE_FORMAT = "dd/MM/yyyy"
    const val TASK = "task"
    const val IS_FROM_DATA_PROOF = "isFromDataProof"
    /**
     * Has the same value, entity, as ENTITY.
     */
    const val ENTITY_INPUT_FIELD_KEY = "entity"
    const val SHOW_PENDING_SYNC_TASKS = "showPendingSyncTasks"
    const val IS_APP_SELECTED = "isAppSelected"
    /**
     * Short keys used to store latitude and longitude values.
     */
    const val LATITUDE = "lat"
    const val LONGITUDE = "lng"
}
