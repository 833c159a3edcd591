package com.solrania.snapshot.authentication.repository

import com.solrania.snapshot.authentication.model.AppVersionResponse
import com.solrania.snapshot.authentication.model.LoginResponse
import com.solrania.snapshot.authentication.model.request.ChangePasswordRequest
import com.solrania.snapshot.authentication.model.request.ResetPasswordRequest
import com.solrania.snapshot.common.AppConfigResponse
import com.solrania.snapshot.network.ApiResponse
import com.solrania.snapshot.network.SaltResponse
import com.solrania.snapshot.notification.FCMTokenModel

import io.reactivex.Single

import okhttp3.ResponseBody

import retrofit2.Response

/**
 * Login Remote & Local repository
 */
interface LoginRepository {
    /**
     * Validates if username and password is correct
     */
    fun isUserLoggedIn(userId: String, text: String): Int

    /**
     * Generate OTP
     */
    fun getOtp(userId: String): Single<ApiResponse>

    /**
     * Reset Password when user forgot password
     */
    fun resetPassword(request: ResetPasswordRequest): Single<ApiResponse>

    /**
     * AppConfig Response
     */
    fun fetchAppConfig(): Single<List<AppConfigResponse>>

    /**
     * Checks whether the stored auth token is still valid
     */
    fun isAuthValid(): Single<Response<ResponseBody>>

    /**
     * Get Salt
     */
    fun getSalt(userId: String): Single<SaltResponse>

    /**
     * Password Change when user resets password
     */
    fun changePassword(changePasswordRequest: ChangePasswordRequest): Single<ApiResponse>

    /**
     * Login
     */
    fun login(salt: String, userId: String, text: String, deviceId: String): Single<Response<LoginResponse>>


    /**
     * AppVersion Config
     */
    fun fetchAppVersionConfig(): Single<AppVersionResponse>


    /**
     * Send FCM Token
     */
    fun sendFCMToken(fcmTokenModel: FCMTokenModel): Single<ApiResponse>


}
