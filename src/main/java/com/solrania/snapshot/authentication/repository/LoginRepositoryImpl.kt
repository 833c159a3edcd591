/*
 * Serves the login flow's network calls and one offline credential check. The offline check
 * compares the input with a user id and SHA-512 password hash held in shared preferences. Every
 * network method builds a RestAPIService from one of two Retrofit instances held by the
 * application and returns that service's Single unchanged. Only app config goes through
 * snapshotRetrofit, and the rest use mapiRetrofit. Most authenticated calls read the stored "auth"
 * token at call time.
 */
package com.solrania.snapshot.authentication.repository

import android.util.Base64

import com.solrania.snapshot.R
import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.authentication.model.AppVersionResponse
import com.solrania.snapshot.authentication.model.LoginResponse
import com.solrania.snapshot.authentication.model.request.ChangePasswordRequest
import com.solrania.snapshot.authentication.model.request.OtpRequest
import com.solrania.snapshot.authentication.model.request.ResetPasswordRequest
import com.solrania.snapshot.common.AppConfigResponse
import com.solrania.snapshot.common.AuthUtils
import com.solrania.snapshot.network.ApiResponse
import com.solrania.snapshot.network.RemoteRepository
import com.solrania.snapshot.network.RestAPIService
import com.solrania.snapshot.network.SaltResponse
import com.solrania.snapshot.notification.FCMTokenModel

import io.reactivex.Single

import okhttp3.ResponseBody

import retrofit2.Response

import timber.log.Timber

/**
 * Remote repository implementation
 */
class LoginRepositoryImpl : RemoteRepository(), LoginRepository {

    private val sharedPref = MyApplication.get().sharedPref
    /**
     * Used only by fetchAppConfig.
     */
    private var snapshotRetrofit = MyApplication.get().snapshotRetrofit
    /**
     * Backs every network call except fetchAppConfig.
     */
    private val mapiRetrofit = MyApplication.get().mapiRetrofit
    /**
     * Validates if username and password is correct
     */
    override fun isUserLoggedIn(userId: String, text: String): Int {
        // The match is tested first, so -1 means success and any other result is a string resource
        // id for an error message. For example, with stored "uid" u1 and a non-blank "dwp", the
        // input u1 with a wrong password falls through to username_password_incorrect.
        return when {
            isUserNameAndPasswordValid(userId, text) -> -1
            // Reached only on a mismatch. A blank stored id or hash leaves nothing to compare
            // against, so the auth token is cleared and the session-expired message is chosen over
            // the wrong-password one.
            sharedPref.getString("dwp").isBlank() || sharedPref.getString("uid").isBlank() -> {
                AuthUtils.resetAuthToken()
                R.string.login_session_has_expired
            }
            else -> R.string.username_password_incorrect
        }
    }

    /**
     * Validate if username and hashed password user logged in successfully in past
     */
    private fun isUserNameAndPasswordValid(username: String, password: String): Boolean =
        (username == sharedPref.getString("uid") &&
                AuthUtils.sha512(password) == sharedPref.getString("dwp"))

    /**
     * Hit Api to reset password
     */
    override fun resetPassword(request: ResetPasswordRequest): Single<ApiResponse> {
        Timber.d("resetPassword")
        val restAPIService = mapiRetrofit.create<RestAPIService>(RestAPIService::class.java)
        return restAPIService.resetPassword(request)
    }

    /**
     * Perform a password change request when user resets password
     */
    override fun changePassword(changePasswordRequest: ChangePasswordRequest): Single<ApiResponse> {
        Timber.d("changePassword")
        val restAPIService = mapiRetrofit.create<RestAPIService>(RestAPIService::class.java)
        // Unlike the other authenticated calls, this takes its token from AuthUtils rather than
        // the stored "auth" preference.
        return restAPIService.changePassword(changePasswordRequest, AuthUtils.getAuthToken())
    }

    /**
     * Perform [OtpRequest] request and generate OTP
     */
    override fun getOtp(userId: String): Single<ApiResponse> {
        val restAPIService = mapiRetrofit.create<RestAPIService>(RestAPIService::class.java)
        // The user id travels as the request's "user" field.
        return restAPIService.generateOtp(OtpRequest(userId))
    }

    override fun getSalt(userId: String): Single<SaltResponse> {
        val restAPIService = mapiRetrofit.create<RestAPIService>(RestAPIService::class.java)
        return restAPIService.getSalt(userId)
    }

    /**
     * Expects the salt returned by getSalt, and a blank salt sends the password as typed.
     */
    override fun login(salt: String, userId: String, text: String, deviceId: String): Single<Response<LoginResponse>> {

        // With salt blank, userId u1 and text p, this gives "u1:p", which becomes "Basic dTE6cA=="
        // below.
        val sPass = userId + ":" + (if (salt.isNotBlank()) AuthUtils.sha512(text, salt) else text)
        // NO_WRAP keeps line breaks out of the encoded credentials, because a header value can't
        // contain a newline.
        val passw = "Basic " + Base64.encodeToString(sPass.toByteArray(), Base64.NO_WRAP)

        val restAPIService = mapiRetrofit.create<RestAPIService>(RestAPIService::class.java)
        return restAPIService.doLogin(passw, deviceId, "1.2.0")
    }

    override fun fetchAppConfig(): Single<List<AppConfigResponse>> {
        val restAPIService = snapshotRetrofit.create<RestAPIService>(RestAPIService::class.java)
        return restAPIService.fetchAppConfig(sharedPref.getString("auth"))
    }

    /**
     * Returns the raw Response so the caller can inspect the HTTP status itself instead of a
     * parsed body.
     */
    override fun isAuthValid(): Single<Response<ResponseBody>> {
        val restAPIService = mapiRetrofit.create<RestAPIService>(RestAPIService::class.java)
        return restAPIService.isValidAuth(sharedPref.getString("auth"))
    }

    override fun fetchAppVersionConfig(): Single<AppVersionResponse> {
        val restAPIService = mapiRetrofit.create<RestAPIService>(RestAPIService::class.java)
        return restAPIService.fetchAppVersion("ss", sharedPref.getString("auth"))
    }

    override fun sendFCMToken(fcmTokenModel: FCMTokenModel): Single<ApiResponse> {
        val restAPIService = mapiRetrofit.create<RestAPIService>(RestAPIService::class.java)
        return restAPIService.sendFCMToken(sharedPref.getString("auth"), fcmTokenModel)
    }
}
