/*
 * Declares the Retrofit HTTP endpoints for apps, tasks, authentication, entities, forms, datasets
 * and media, each returning an RxJava type. Most calls take the access token as an x-access-token
 * header and the app id as a path segment. The return type sets how failures arrive: a bare body
 * type turns a non-2xx status into a stream error, a Response wrapper hands status and headers to
 * the caller, and Completable reports only completion or error. Paths starting with a slash
 * resolve from the host root, the rest relative to the base URL path.
 */
package com.solrania.snapshot.network

import com.solrania.snapshot.authentication.model.AppVersionResponse
import com.solrania.snapshot.authentication.model.LoginResponse
import com.solrania.snapshot.authentication.model.request.ChangePasswordRequest
import com.solrania.snapshot.authentication.model.request.LoginRequest
import com.solrania.snapshot.authentication.model.request.OtpRequest
import com.solrania.snapshot.authentication.model.request.ResetPasswordRequest
import com.solrania.snapshot.common.AppConfigResponse
import com.solrania.snapshot.common.model.EntityListResponse
import com.solrania.snapshot.feedback.model.FeedbackRequest
import com.solrania.snapshot.form.model.request.DataSetRequest
import com.solrania.snapshot.form.model.request.FormSubmissionRequest
import com.solrania.snapshot.form.model.response.DataSetResponse
import com.solrania.snapshot.form.model.response.FormListItemResponse
import com.solrania.snapshot.form.model.response.FormListResponse
import com.solrania.snapshot.form.model.response.FormSubmissionDetailsResponse
import com.solrania.snapshot.form.model.response.FormSubmissionListItemResponse
import com.solrania.snapshot.form.model.response.FormSubmissionListResponse
import com.solrania.snapshot.form.model.response.MaterialListResponse
import com.solrania.snapshot.notification.FCMTokenModel
import com.solrania.snapshot.task.model.FilterTaskRequest
import com.solrania.snapshot.task.model.FilterTaskResponse
import com.solrania.snapshot.task.model.PlanResponse
import com.solrania.snapshot.task.model.TaskEditRequest
import com.solrania.snapshot.task.model.TaskResponse
import com.solrania.snapshot.task.model.TaskStatusUpdateRequest
import com.solrania.snapshot.task.model.UserRequest
import com.solrania.snapshot.task.model.UserSearchResponse

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface RestAPIService {

    /**
     * Status and both sort values are fixed in the path, so every request sends status=ACTIVE,
     * sort=name and sort=asc, and callers cannot change them.
     */
    @GET("/api/search/apps?status=ACTIVE&sort=name&sort=asc")
    fun fetchAppConfig(@Header("x-access-token") accessToken: String):
            Single<List<AppConfigResponse>>

    @GET("/api/{appId}/tasks/{id}")
    fun fetchTask(
        @Path("appId") appId: String,
        @Path("id") taskId: String,
        @Header("x-access-token") accessToken: String
    ): Single<TaskResponse>

    @GET("/api/config/apps/{appId}")
    fun fetchAppVersion(
        @Path(
            "appId"
        ) appId: String, @Header("x-access-token") accessToken: String
    ): Single<AppVersionResponse>

    /**
     * The path has no leading slash, so it is appended to the base URL path. Wrapping in Response
     * lets the caller read headers and the status of a non-2xx reply as a value. Kotlin callers
     * may omit the body, which then sends a default-constructed LoginRequest.
     */
    @POST("auth/login/v1")
    fun doLogin(
        @Header("AUTHORIZATION") basicAuth: String,
        @Header("x-device-id") deviceId: String,
        @Header("x-app-ver") appVersion: String,
        @Body loginRequest: LoginRequest = LoginRequest()
    ): Single<Response<LoginResponse>>

    /**
     * Sent without an access token header; userId is URL-encoded into the path by Retrofit.
     */
    @GET("auth/get-salt/{userId}")
    fun getSalt(@Path("userId") userId: String): Single<SaltResponse>

    @POST("/user-device")
    fun sendFCMToken(
        @Header("x-access-token") accessToken: String,
        @Body model: FCMTokenModel
    ): Single<ApiResponse>


    /**
     * page is required while size defaults to 50 for Kotlin callers, so page 2 gives
     * ?page=2&size=50.
     */
    @GET("/api/{appId}/task-types/meta")
    fun getTaskConfig(
        @Header("x-access-token") accessToken: String,
        @Path("appId") appId: String,
        @Query("page") page: Int, @Query("size") size: Int = 50
    ): Single<TaskConfigResponse>

    /**
     * Pages by an offset query rather than a page number, unlike getTaskConfig.
     */
    @GET("/api/entities/user/{userId}")
    fun getUserEntities(
        @Header("x-access-token") accessToken: String,
        @Path("userId") userId: String,
        @Query("offset") offset: Int, @Query("size") size: Int = 50
    ): Single<EntityListResponse>

    /**
     * The Kotlin parameter offset is sent as the page query. A null ifModifiedSince or sortingType
     * is left out, because Retrofit skips null headers and queries: offset 0 with no sort gives
     * ?page=0&size=50.
     */
    @POST("/api/{appId}/tasks/search")
    fun filterTasks(
        @Header("x-access-token") accessToken: String,
        @Header("If-Modified-Since") ifModifiedSince: String?,
        @Path("appId") appId: String,
        @Body filterTaskRequest: FilterTaskRequest,
        @Query("page") offset: Int,
        @Query("sort") sortingType: String? = null,
        @Query("size") size: Int = 50
    ): Single<FilterTaskResponse>

    /**
     * With the default queryBy, a query of abc is sent as ?value=abc&name=name.
     */
    @GET("/api/{appId}/plans/suggestions")
    fun searchPlans(
        @Path("appId") appId: String,
        @Header("x-access-token") accessToken: String, @Query("value") query: String,
        @Query("name") queryBy: String = "name"
    ): Observable<List<PlanResponse>>

    /**
     * The search criteria travel in the POST body, not in the query string.
     */
    @POST("/api/users/domain/users")
    fun searchUsers(
        @Header("x-access-token") accessToken: String,
        @Body userRequest: UserRequest
    ): Observable<UserSearchResponse>


    /**
     * Relative path without a leading slash; the reply is a list of TaskResponse rather than a
     * single task.
     */
    @PATCH("api/{appId}/tasks")
    fun updateTaskStatus(
        @Header("x-access-token") accessToken: String,
        @Path("appId") appId: String,
        @Body taskStatusUpdateRequest: TaskStatusUpdateRequest
    ): Single<List<TaskResponse>>

    /**
     * Replaces the task with PUT; taskId fills the task_id path segment.
     */
    @PUT("/api/{appId}/tasks/{task_id}")
    fun editTask(
        @Header("x-access-token") accessToken: String,
        @Path("appId") appId: String,
        @Path("task_id") taskId: String,
        @Body taskEditRequest: TaskEditRequest
    ): Single<TaskResponse>

    /**
     * Same endpoint as uploadProof; Response<Void> exposes the status with no body parsed.
     */
    @POST("api/{appId}/forms/submissions/{submissionId}/media")
    fun uploadMedia(
        @Header("x-access-token") accessToken: String,
        @Path("appId") appId: String,
        @Path("submissionId") submissionId: String,
        @Body multipart: MultipartBody
    ): Single<Response<Void>>

    /**
     * Same request as uploadMedia, but Completable completes on 2xx, errors otherwise and discards
     * the body.
     */
    @POST("api/{appId}/forms/submissions/{submissionId}/media")
    fun uploadProof(
        @Header("x-access-token") accessToken: String,
        @Path("appId") appId: String,
        @Path("submissionId") submissionId: String,
        @Body multipart: MultipartBody
    ): Completable

    /**
     * Sent without an access token header, like generateOtp.
     */
    @POST("auth/reset-password")
    fun resetPassword(
        @Body resetPasswordRequest: ResetPasswordRequest
    ): Single<ApiResponse>

    /**
     * Response<ResponseBody> leaves the body unparsed and delivers a non-2xx status as a value
     * instead of a stream error.
     */
    @POST("/feedback")
    fun feedback(
        @Body feedbackRequest: FeedbackRequest,
        @Header("x-access-token") authToken: String,
        @Header("x-app-ver") versionName: String
    ): Single<Response<ResponseBody>>

    /**
     * Relative path without a leading slash, so it resolves under the base URL path.
     */
    @POST("users/change-password")
    fun changePassword(
        @Body changePasswordRequest: ChangePasswordRequest,
        @Header("x-access-token") accessToken: String
    ): Single<ApiResponse>

    @POST("auth/generate-otp")
    fun generateOtp(
        @Body otpRequest: OtpRequest
    ): Single<ApiResponse>

    /**
     * A null ifModifiedSince sends no If-Modified-Since header, so the request carries no date
     * condition.
     */
    @GET("/api/{appId}/forms")
    fun getFormList(
        @Header("x-access-token") accessToken: String,
        @Path("appId") appId: String,
        @Header("If-Modified-Since") ifModifiedSince: String?
    ): Observable<FormListResponse>

    /**
     * A null formSchemaId drops the schemaId query entirely.
     */
    @GET("/api/{appId}/forms/{id}")
    fun getFormDetails(
        @Header("x-access-token") accessToken: String,
        @Path("appId") appId: String,
        @Path("id") formId: String, @Query("schemaId") formSchemaId: String?
    ): Observable<FormListItemResponse>


    /**
     * Same endpoint and query as searchEntity, but the Response wrapper delivers non-2xx statuses
     * as values rather than errors.
     */
    @GET("/api/entities/")
    fun getEntities(
        @Header("x-access-token") accessToken: String,
        @Query("q") queryString: String
    ): Observable<Response<EntityListResponse>>

    @GET("/api/entities/")
    fun searchEntity(
        @Header("x-access-token") accessToken: String,
        @Query("q") query: String
    ): Observable<EntityListResponse>

    @GET("/api/materials/")
    fun getMaterials(
        @Header("x-access-token") accessToken: String,
        @Query("q") queryString: String
    ): Observable<MaterialListResponse>

    /**
     * The dataset code goes in the path, while the filter goes in the POST body.
     */
    @POST("/api/{appId}/datasets/codes/{datasetCode}/tuples/fetch")
    fun getDataSet(
        @Header("x-access-token") accessToken: String,
        @Path("appId") appId: String,
        @Path("datasetCode") dataSetId: String,
        @Body dataSetRequest: DataSetRequest
    ): Observable<List<DataSetResponse>>

    @POST("/api/{appId}/forms/submissions")
    fun doFormSubmission(
        @Header("x-access-token") accessToken: String,
        @Path("appId") appId: String,
        @Body formSubmissionRequest: FormSubmissionRequest
    ): Observable<FormSubmissionListItemResponse>

    @GET("/api/{appId}/forms/submissions/{id}")
    fun getFormSubmissionDetails(
        @Header("x-access-token") accessToken: String,
        @Path("appId") appId: String,
        @Path("id") formSubmissionId: String
    ): Observable<FormSubmissionDetailsResponse>

    /**
     * Every filter is nullable and any null one is omitted, so passing only pageNo 0 and size 20
     * gives ?page=0&size=20. formIds and entityIds each take one string.
     */
    @GET("/api/{appId}/forms/submissions")
    fun getFormSubmissionList(
        @Header("x-access-token") accessToken: String,
        @Header("If-Modified-Since") ifModifiedSince: String?,
        @Path("appId") appId: String,
        @Query("page") pageNo: Int?,
        @Query("size") size: Int?,
        @Query("createdBy") createdBy: String?,
        @Query("createdFrom") createdFrom: String?,
        @Query("createdTo") createdTo: String?,
        @Query("formIds") formId: String?,
        @Query("entityIds") entityId: String?,
        @Query("updatedTo") updatedTo: String?,
        @Query("sort") sort: String?
    ): Observable<FormSubmissionListResponse>

    /**
     * Returns the raw body so binary media is not parsed; the caller must read and close it.
     */
    @GET("/api/{appId}/forms/submissions/{submissionId}/media/{id}")
    fun getMedia(
        @Header("x-access-token") accessToken: String,
        @Path("appId") appId: String,
        @Path("submissionId") formSubmissionId: String,
        @Path("id") id: String
    ): Single<Response<ResponseBody>>

    /**
     * The Response wrapper lets the caller check the status code of who-am-i without handling an
     * HttpException.
     */
    @GET("/api/users/user/who-am-i")
    fun isValidAuth(
        @Header("x-access-token") accessToken: String
    ): Single<Response<ResponseBody>>
}
