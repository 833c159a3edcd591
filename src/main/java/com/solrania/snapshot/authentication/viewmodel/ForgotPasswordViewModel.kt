/*
 * Backs a forgot-password screen. It checks the user name, OTP and password fields, and runs the
 * OTP, salt and password-reset requests through an authentication interactor. Each request runs on
 * the IO scheduler and posts its result to its own LiveData on the main thread. Any failure goes
 * into one shared error LiveData after NetworkErrorUtil converts it. Field checks, including the
 * lone user-name check in generateOtp, are posted as ForgotPasswordVO on a single LiveData. Every
 * subscription is held in one CompositeDisposable that is cleared with the view model.
 */
package com.solrania.snapshot.authentication.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.solrania.snapshot.R
import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.authentication.domain.AuthenticationInteractor
import com.solrania.snapshot.authentication.domain.AuthenticationInteractorImpl
import com.solrania.snapshot.authentication.model.ForgotPasswordVO
import com.solrania.snapshot.authentication.repository.LoginRepository
import com.solrania.snapshot.authentication.view.LoginActivity
import com.solrania.snapshot.common.AuthUtils
import com.solrania.snapshot.common.PasswordPolicy
import com.solrania.snapshot.network.ApiResponse
import com.solrania.snapshot.network.ErrorResponse
import com.solrania.snapshot.network.NetworkErrorUtil
import com.solrania.snapshot.network.SaltResponse

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Locale

class ForgotPasswordViewModel(application: Application) : AndroidViewModel(application) {


    private val sharedPref = MyApplication.get().sharedPref

    private val remoteLoginRepository: LoginRepository

    private val forgotPasswordModelLiveData = MutableLiveData<ForgotPasswordVO>()

    private val context = getApplication<Application>() as MyApplication

    private val otpLiveData = MutableLiveData<ApiResponse>()
    private val saltLiveData = MutableLiveData<SaltResponse>()
    private val resetPasswordLiveData = MutableLiveData<ApiResponse>()
    private val errorResponse = MutableLiveData<ErrorResponse>()
    private val disposables = CompositeDisposable()

    private val authenticationInteractor: AuthenticationInteractor

    init {
        // The repository is taken from LoginActivity rather than passed in, so the interactor uses
        // the same repository object that the activity exposes.
        remoteLoginRepository = LoginActivity.get().remoteLoginRepository
        authenticationInteractor = AuthenticationInteractorImpl(remoteLoginRepository)
    }

    fun isFormValid(): LiveData<ForgotPasswordVO> {
        return forgotPasswordModelLiveData
    }

    fun observeOtpResponse() : MutableLiveData<ApiResponse> {
        return otpLiveData
    }

    fun observeSaltResponse(): MutableLiveData<SaltResponse> {
        return saltLiveData
    }

    fun observePasswordResponse(): MutableLiveData<ApiResponse> {
        return resetPasswordLiveData
    }

    fun observerNetworkError(): MutableLiveData<ErrorResponse> {
        return errorResponse
    }

    fun generateOtp(userName: String) {
        // The trim predicate strips spaces and all control characters up to ' '. A blank name
        // posts a VO carrying only the message and sends no request.
        if (userName.trim { it <= ' ' }.isBlank()) {
            forgotPasswordModelLiveData.value = ForgotPasswordVO(context.getString(R.string.enter_user_name))
        } else {
            // Adding the subscription to disposables lets onCleared cancel it, so a late response
            // cannot reach the LiveData after the screen is gone.
            disposables.add(
                authenticationInteractor.generateOtp(userName)
                    .subscribeOn(Schedulers.io())
                    .observeOn(
                        AndroidSchedulers.mainThread()
                    )
                    .subscribe(
                        { response ->
                            otpLiveData.value = response
                        },
                        { e -> run { errorResponse.value = NetworkErrorUtil.handleError(e) } }
                    )
            )
        }
    }

    /**
     * The salt result is posted as it arrives. Nothing here stores it, so the caller must pass it
     * back into resetPassword.
     */
    fun getSalt(userId: String) {
        disposables.add(
            authenticationInteractor.getSalt(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(
                    AndroidSchedulers.mainThread()
                )
                .subscribe(
                    { response ->
                        saltLiveData.value = response
                    },
                    { e -> run { errorResponse.value = NetworkErrorUtil.handleError(e) } }
                )
        )
    }

    fun resetPassword(salt: String, userName: String, otp: String, newPassword: String) {

        // The password is hashed before the request is built, so the interactor never receives the
        // typed password unless the salt is blank.
        val hashedPwd = getPasswordHash(salt, newPassword)

        disposables.add(
            authenticationInteractor.resetPassword(userName, hashedPwd, otp)
                .subscribeOn(Schedulers.io())
                .observeOn(
                    AndroidSchedulers.mainThread()
                )
                .subscribe(
                    { response ->
                        resetPasswordLiveData.value = response
                    },
                    { e -> run { errorResponse.value = NetworkErrorUtil.handleError(e) } }
                )
        )
    }

    /**
     * With a salt of "" or only whitespace, the password is returned unchanged. With any other
     * salt, it becomes the sha512 of the password and that salt.
     */
    private fun getPasswordHash(salt: String, password: String) =
        if (salt.isNotBlank()) AuthUtils.sha512(password, salt) else password

    /**
     * The result is read as "passes" when null. Otherwise it holds a string resource id and format
     * arguments for the error. The role stored under "rle" in shared preferences chooses between
     * the two policy checks.
     */
    fun isPasswordPolicyMatches(text: String, userName: String): Pair<Int, List<String>>? {
        if ("ROLE_su" == sharedPref.getString("rle") || "ROLE_do" == sharedPref.getString(
                "rle"
            )
        ) {
            return PasswordPolicy.isPasswordPolicyMatchesForAdminAndSuperuser(
                userName, null, text
            )
        }
        return PasswordPolicy.isPasswordPolicyMatches(userName, null, text)

    }

    fun isPasswordSame(newPassword: String, confirmNewPassword: String): Boolean {
        return newPassword == confirmNewPassword
    }

    override fun onCleared() {
        super.onCleared()
        // clear() disposes pending requests but leaves the container reusable.
        disposables.clear()
    }

    /**
     * Each empty-field check runs, so every blank field gets its own message. The match check and
     * the policy check run only if all fields are filled. For example, a blank OTP with mismatched
     * passwords reports only the OTP error.
     */
    fun validate(userName: String, otp: String, newPassword: String, confirmPassword: String) {
        var valid = true

        val vo = ForgotPasswordVO()

        if (userName.trim { it <= ' ' }.isBlank()) {
            vo.userNameError = context.getString(R.string.enter_user_name)
            valid = false
        }

        if (otp.trim { it <= ' ' }.isBlank()) {
            vo.OTPError = context.getString(R.string.otp_is_a_required_field)
            valid = false
        }

        if (newPassword.trim { it <= ' ' }.isBlank()) {
            vo.newPasswordError = context.getString(R.string.new_password_is_a_required_field)
            valid = false
        }

        if (confirmPassword.trim { it <= ' ' }.isBlank()) {
            vo.confirmationPasswordError =
                context.getString(R.string.confirmation_password_is_a_required_field)
            valid = false
        }

        if (valid && !isPasswordSame(newPassword, confirmPassword)) {
            vo.confirmationPasswordError =
                context.getString(R.string.new_password_and_confirmation_password_doesnot_match)
            valid = false
        }

        if(valid) {
            // The user name is lowercased with the default locale before it goes to the policy
            // check.
            val isPasswordPolicyMatches = isPasswordPolicyMatches(newPassword, userName.lowercase(Locale.getDefault()))
            if (isPasswordPolicyMatches != null) {
                // An empty argument list means the message has no placeholder. Otherwise only the
                // first argument is formatted in.
                if (isPasswordPolicyMatches.second.isEmpty()) {
                    vo.newPasswordError = context.getString(isPasswordPolicyMatches.first)
                }else {
                    vo.newPasswordError =
                        context.getString(isPasswordPolicyMatches.first, isPasswordPolicyMatches.second[0])
                }
                valid = false
            }
        }
        // The VO is posted even when valid, so the observer gets a result on success as well as on
        // failure.
        vo.isValid = valid
        forgotPasswordModelLiveData.value = vo
    }

}
