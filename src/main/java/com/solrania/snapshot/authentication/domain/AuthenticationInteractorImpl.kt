/*
 * Implements the authentication contract by delegating to LoginRepository. Most methods pass their
 * arguments straight through; resetPassword wraps them in a ResetPasswordRequest, and
 * changePassword hashes both passwords with the salt before building a ChangePasswordRequest. No
 * state is kept besides the injected repository.
 */
package com.solrania.snapshot.authentication.domain

import com.solrania.snapshot.authentication.model.AppVersionResponse
import com.solrania.snapshot.authentication.model.LoginResponse
import com.solrania.snapshot.authentication.model.request.ChangePasswordRequest
import com.solrania.snapshot.authentication.model.request.ResetPasswordRequest
import com.solrania.snapshot.authentication.repository.LoginRepository
import com.solrania.snapshot.common.AppConfigResponse
import com.solrania.snapshot.common.AuthUtils
import com.solrania.snapshot.network.ApiResponse
import com.solrania.snapshot.network.SaltResponse
import com.solrania.snapshot.notification.FCMTokenModel

import io.reactivex.Single

import retrofit2.Response

/**
 * Implements all the business logic here which is used for Authentication
 */
class AuthenticationInteractorImpl(private val loginRepository: LoginRepository) : AuthenticationInteractor {
    override fun isUserAlreadyLoggedIn(userId: String, text: String): Int {
        return loginRepository.isUserLoggedIn(userId, text)
    }

    override fun resetPassword(userId: String, hash: String, otp: String): Single<ApiResponse> {
        // The hash argument is sent as given; no hashing happens here, unlike in changePassword.
        val resetPasswordRequest = ResetPasswordRequest(userId, hash, otp)
        return loginRepository.resetPassword(resetPasswordRequest)
    }

    override fun login(salt: String, userId: String, text: String, deviceId: String): Single<Response<LoginResponse>> {
        // Unlike changePassword, the salt and text are forwarded here without any hashing.
        return loginRepository.login(salt, userId, text, deviceId)
    }

    override fun generateOtp(userId: String): Single<ApiResponse> {
        return loginRepository.getOtp(userId)
    }

    override fun getSalt(userId: String): Single<SaltResponse> {
        return loginRepository.getSalt(userId)
    }

    override fun changePassword(salt: String, userId: String, oldPwd: String, newPwd: String): Single<ApiResponse> {
        // A blank salt, whether empty or only whitespace such as "  ", skips hashing and sends the
        // raw password; otherwise AuthUtils.sha512 combines it with the salt. Both passwords
        // follow the same rule, so they are either both hashed or both raw.
        val oPassword: String = if (salt.isNotBlank()) AuthUtils.sha512(oldPwd, salt) else oldPwd
        val nPassword: String = if (salt.isNotBlank()) AuthUtils.sha512(newPwd, salt) else newPwd
        // The trailing true is a fixed flag passed on every change request.
        val changePasswordRequest = ChangePasswordRequest(userId, oPassword, nPassword, true)
        return loginRepository.changePassword(changePasswordRequest)
    }

    override fun fetchAppConfig(): Single<List<AppConfigResponse>> {
        return loginRepository.fetchAppConfig()
    }

    override fun fetchAppVersionConfig(): Single<AppVersionResponse> {
        return loginRepository.fetchAppVersionConfig()
    }

    override fun sendFCMToken(fcmTokenModel: FCMTokenModel): Single<ApiResponse> {
        return loginRepository.sendFCMToken(fcmTokenModel)
    }

}
