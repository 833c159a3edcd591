/*
 * Declares the authentication operations: login, OTP generation, password reset and change, salt
 * lookup, app and version config fetches and FCM token upload, with every call except the
 * logged-in check returning an RxJava Single.
 */
package com.solrania.snapshot.authentication.domain

import com.solrania.snapshot.authentication.model.AppVersionResponse
import com.solrania.snapshot.authentication.model.LoginResponse
import com.solrania.snapshot.common.AppConfigResponse
import com.solrania.snapshot.network.ApiResponse
import com.solrania.snapshot.network.SaltResponse
import com.solrania.snapshot.notification.FCMTokenModel

import io.reactivex.Single

import retrofit2.Response

/**
 * Contract for Authentication
 */
interface AuthenticationInteractor {

    /**
     * Returns an Int status rather than a Boolean; the meaning of each value is left to the
     * implementation.
     */
    fun isUserAlreadyLoggedIn(userId: String, text: String): Int
    fun resetPassword(userId: String, hash: String, otp: String): Single<ApiResponse>
    fun login(salt: String, userId: String, text: String, deviceId: String): Single<Response<LoginResponse>>
    fun generateOtp(userId: String): Single<ApiResponse>
    fun getSalt(userId: String): Single<SaltResponse>
    /**
     * The salt may be blank; the shown implementation then sends both passwords unhashed.
     */
    fun changePassword(salt: String, userId: String, oldPwd: String, newPwd: String): Single<ApiResponse>
    fun fetchAppConfig(): Single<List<AppConfigResponse>>
    fun sendFCMToken(fcmTokenModel: FCMTokenModel): Single<ApiResponse>
    fun fetchAppVersionConfig(): Single<AppVersionResponse>
}
