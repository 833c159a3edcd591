/*
 * Validates a change-password form and, when it passes, sends the change to the server. onSubmit
 * fills a ChangePasswordVO with string-resource error ids and posts it to the LiveData returned by
 * isFormValid. Checks run in order: blank fields, then new/confirm equality, then the password
 * policy, and each later check runs only if the earlier ones passed. A valid form fetches a salt
 * for the stored "uid" and then calls changePassword; the result reaches observePasswordResponse,
 * or errorResponse on failure, with the progress flag set around the request.
 */
package com.solrania.snapshot.authentication.viewmodel

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.solrania.snapshot.R
import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.authentication.domain.AuthenticationInteractor
import com.solrania.snapshot.authentication.domain.AuthenticationInteractorImpl
import com.solrania.snapshot.authentication.model.ChangePasswordVO
import com.solrania.snapshot.authentication.repository.LoginRepository
import com.solrania.snapshot.common.AppUtil
import com.solrania.snapshot.common.PasswordPolicy
import com.solrania.snapshot.home.HomeActivity
import com.solrania.snapshot.network.ApiResponse
import com.solrania.snapshot.network.NetworkErrorUtil
import com.solrania.snapshot.repository.SharedPref
import com.solrania.snapshot.view.BaseViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Change password view model
 */
class ChangePasswordViewModel : BaseViewModel() {
    private val sharedPref: SharedPref = MyApplication.get().sharedPref
    /**
     * Taken from HomeActivity's companion when the view model is constructed.
     */
    private val remoteLoginRepository: LoginRepository =
        HomeActivity.get().remoteLoginRepository
    private val changePasswordModelLiveData: MutableLiveData<ChangePasswordVO> =
        MutableLiveData()
    private val authenticationInteractor: AuthenticationInteractor =
        AuthenticationInteractorImpl(remoteLoginRepository)
    private val changePasswordLiveData = MutableLiveData<ApiResponse>()

    /**
     * Is form valid
     */
    fun isFormValid(): LiveData<ChangePasswordVO>{
        return changePasswordModelLiveData;
    }

    /**
     * Observe password response
     */
    fun observePasswordResponse(): MutableLiveData<ApiResponse> {
        return changePasswordLiveData
    }



    /**
     * Is password policy matches
     */
    private fun isPasswordPolicyMatches(oldPwd: String, newPwd: String): Pair<Int, List<String>>?{
        // A stored "rle" of "ROLE_su" or "ROLE_do" selects the admin-and-superuser policy; any
        // other value, including a missing one, uses the general policy. A non-null result means
        // the policy failed.
        return if(("ROLE_su" == sharedPref.getString("rle")) || "ROLE_do" == sharedPref.getString("rle")){
            PasswordPolicy.isPasswordPolicyMatchesForAdminAndSuperuser(sharedPref.getString("uid"),oldPwd, newPwd)
        }else{
            PasswordPolicy.isPasswordPolicyMatches(sharedPref.getString("uid"),oldPwd, newPwd)
        }
    }

    /**
     * Checks whether the entered fields are correct or not
     */
    fun onSubmit(oldPwd: String, newPwd: String, confirmPwd: String, context: Context){
        var isValid = true;
        val changePasswordVO = ChangePasswordVO()
        // The blank checks look at trimmed text, but the untrimmed strings are what get compared
        // and sent.
        if (oldPwd.trim { it <= ' ' }.isBlank()) {
            changePasswordVO.oldPasswordError = R.string.password_is_a_required_field
            isValid = false
        }
        if (newPwd.trim { it <= ' ' }.isBlank()) {
            changePasswordVO.newPasswordError = R.string.new_password_is_a_required_field
            isValid = false
        }
        if (confirmPwd.trim { it <= ' ' }.isBlank()) {
            changePasswordVO.confirmationPasswordError = R.string.confirmation_password_is_a_required_field
            isValid = false
        }

        // Example: new "abc1" and confirm "abc2" replace the confirmation error with the mismatch
        // message, and the policy is not checked. If any field was blank, this comparison is
        // skipped.
        if (isValid && !isPasswordSame(newPwd, confirmPwd)) {
            changePasswordVO.confirmationPasswordError = R.string.new_password_and_confirmation_password_doesnot_match
            isValid = false
        }

        if(isValid) {
            changePasswordVO.policyMatchError = isPasswordPolicyMatches(oldPwd, newPwd)
            if (changePasswordVO.policyMatchError != null) {
                isValid = false
            }
        }

        // Posted on every submit, including valid ones, so observers always see the errors from
        // the latest attempt.
        changePasswordModelLiveData.value = changePasswordVO

        if(isValid){
            // Without a network only a toast is shown; no request is made and the progress flag is
            // not raised.
            if(AppUtil.isNetworkAvailable(context)) {
                showProgressDialogLiveData.value = true
                // The salt request must finish before changePassword starts, because its salt is
                // an input; a null salt is passed on as an empty string.
                disposables.add(authenticationInteractor.getSalt(sharedPref.getString("uid"))
                    .flatMap {
                        authenticationInteractor.changePassword(
                            it.salt ?: "",
                            sharedPref.getString("uid"),
                            oldPwd,
                            newPwd
                        )
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        changePasswordLiveData.value = it
                        showProgressDialogLiveData.value = false
                    }, {
                        // An error in either the salt call or the change call ends up here, and
                        // the progress flag is cleared on both paths.
                        errorResponse.value = NetworkErrorUtil.handleError(it)
                        showProgressDialogLiveData.value = false
                    })
                )
            } else{
                showToastLiveData.value = context.getString(R.string.operation_requires_network)
            }
        }
    }

    /**
     * Is password same
     */
    private fun isPasswordSame(newPassword: String, confirmNewPassword: String): Boolean {
        return newPassword == confirmNewPassword
    }
}
