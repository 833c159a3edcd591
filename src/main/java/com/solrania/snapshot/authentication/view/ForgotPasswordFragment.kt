/*
 * Runs a two-stage password reset: the user first enters a user name to request an OTP, then
 * enters the OTP and a new password. Clicks go through onClick to the view model, and results come
 * back through LiveData observers registered in onActivityCreated. A valid form first fetches a
 * salt with getSalt. Only the salt observer calls resetPassword, and a successful reset shows a
 * dialog that leads to the login screen. The userName field is shared state: it is set on Proceed
 * and reused by resend, validation, salt and reset.
 */
package com.solrania.snapshot.authentication.view

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.solrania.snapshot.R
import com.solrania.snapshot.analytics.FirebaseAnalyticsUtil
import com.solrania.snapshot.authentication.model.ForgotPasswordVO
import com.solrania.snapshot.authentication.viewmodel.ForgotPasswordViewModel
import com.solrania.snapshot.common.AuthUtils
import com.solrania.snapshot.databinding.FragmentForgotPasswordBinding
import com.solrania.snapshot.network.ApiResponse
import com.solrania.snapshot.network.ErrorResponse
import com.solrania.snapshot.network.SaltResponse
import com.solrania.snapshot.view.AppPopupDialog
import com.solrania.snapshot.view.AppToast
import com.solrania.snapshot.view.BaseFragment
import java.util.Locale

class ForgotPasswordFragment : BaseFragment(), View.OnClickListener {
    private lateinit var binding: FragmentForgotPasswordBinding
    private lateinit var viewModel: ForgotPasswordViewModel
    private var listener: OnAuthenticationInteractionListener? = null
    /**
     * Empty until Proceed is clicked; resend and submit use this stored value, not whatever is in
     * the user name field later.
     */
    private var userName: String = ""
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment machinery attaches the returned root itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_forgot_password, container, false)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(ForgotPasswordViewModel::class.java)
        listener?.changeFragmentTitle(getString(R.string.forgot_pwd))
        binding.btnProceed.setOnClickListener(this)
        viewModel.observeOtpResponse().observe(this, Observer<ApiResponse> {
            // After the first success the OTP request card is gone, so a GONE card means this
            // response came from a resend and earns the "new OTP" toast.
            if (binding.cardReceiveOtp.visibility == View.GONE) {
                toast.showToastLong(getString(R.string.new_otp_request))
            }
            // Runs only on the first OTP response, because the panel stays visible afterwards; the
            // resend and submit listeners are attached only here, so those controls do nothing
            // before an OTP has been requested.
            if (binding.layoutResetPassword.rlResetPassword.visibility == View.GONE) {
                binding.layoutResetPassword.rlResetPassword.visibility = View.VISIBLE
                binding.cardReceiveOtp.visibility = View.GONE
                binding.layoutResetPassword.layoutResendOtp.setOnClickListener(this)
                binding.layoutResetPassword.llSubmit.img.visibility = View.GONE
                binding.layoutResetPassword.llSubmit.txt.text = getString(R.string.submit)
                binding.layoutResetPassword.llSubmit.root.setOnClickListener(this)
            }
        })
        viewModel.observeSaltResponse().observe(this, Observer<SaltResponse>
        {
            // With a null salt nothing further happens; otherwise the OTP and new password are
            // read from the fields when the salt arrives, not when the form was validated.
            it.salt?.let { it1 -> viewModel.resetPassword(it1, userName, binding.layoutResetPassword.tietOtp.text.toString(), binding.layoutResetPassword.tietNewPassword.text.toString()) }
        })
        viewModel.observePasswordResponse().observe(this, Observer<ApiResponse> {
            AppPopupDialog.showAlertDialogWithNeutralAction(context!!, getString(R.string.information), getString(R.string.password_reset_successfully_login_using_new_password), true, object : AppPopupDialog.DialogCallback {
                override fun neutralMethod(dialogInterface: DialogInterface, whichButton: Int) {
                    // Stored credentials are reset only after the user dismisses the success
                    // dialog.
                    AuthUtils.resetLoginCredentials()
                    findNavController().navigate(R.id.action_forgotPasswordFragment_to_loginFragment)
                    findNavController().popBackStack(R.id.forgotPasswordFragment, true)
                }
            })
        })
        viewModel.observerNetworkError().observe(this, Observer<ErrorResponse> {
            // Error code "UA002" gets the invalid-OTP message; any other error shows the server
            // message if it is non-empty, otherwise its fallback string resource.
            if ("UA002" == it.apiErrorCode) {
                toast.showToastLong(getString(R.string.invalid_otp))
            } else {
                if (it.apiErrorMessage != null && it.apiErrorMessage!!.isNotEmpty()) toast.showToastLong(it.apiErrorMessage!!) else toast.showToastLong(getString(it.errorResourceId))
            }
        })

        // Each OTP, new-password and confirmation error shows or hides its own label, while a
        // user-name error is shown only as a toast.
        viewModel.isFormValid().observe(this, Observer<ForgotPasswordVO> {
            if (it.userNameError != null) {
                toast.showToastLong(getString(R.string.enter_user_name))
            }
            if (it.OTPError != null) {
                binding.layoutResetPassword.txtOtpErrMsg.text = it.OTPError
                binding.layoutResetPassword.txtOtpErrMsg.visibility = View.VISIBLE
            } else {
                binding.layoutResetPassword.txtOtpErrMsg.visibility = View.GONE
            }
            if (it.newPasswordError != null) {
                binding.layoutResetPassword.txtNewPasswordErrMsg.text = it.newPasswordError
                binding.layoutResetPassword.txtNewPasswordErrMsg.visibility = View.VISIBLE
            } else {
                binding.layoutResetPassword.txtNewPasswordErrMsg.visibility = View.GONE
            }

            if (it.confirmationPasswordError != null) {
                binding.layoutResetPassword.txtConfirmNewPasswordErrMsg.text = it.confirmationPasswordError
                binding.layoutResetPassword.txtConfirmNewPasswordErrMsg.visibility = View.VISIBLE
            } else {
                binding.layoutResetPassword.txtConfirmNewPasswordErrMsg.visibility = View.GONE
            }

            if (it.isValid) {
                // Only a fully valid form starts the reset chain, which is salt first and then the
                // reset in the salt observer.
                viewModel.getSalt(userName)
            }
        })

        // Checks the password policy when the field loses focus, separately from the full
        // validation done on submit.
        binding.layoutResetPassword.tietNewPassword.setOnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                // A null result means the password passes the policy check; otherwise, first is a
                // string resource id and second holds its format arguments, of which only the
                // first is used below.
                val errorMsg = viewModel.isPasswordPolicyMatches(binding.layoutResetPassword.tietNewPassword.text.toString(), userName.lowercase(Locale.getDefault()))
                if (errorMsg != null) {
                    binding.layoutResetPassword.txtNewPasswordErrMsg.visibility = View.VISIBLE
                    if (errorMsg.second.isEmpty()) {
                        binding.layoutResetPassword.txtNewPasswordErrMsg.text = getString(errorMsg.first!!)
                    } else {
                        binding.layoutResetPassword.txtNewPasswordErrMsg.text = getString(errorMsg.first!!, errorMsg.second[0])
                    }
                } else {
                    binding.layoutResetPassword.txtNewPasswordErrMsg.visibility = View.GONE
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_proceed -> {
                // Captures the user name here so later steps all use the same value.
                userName = binding.tietUsername.text!!.toString()
                viewModel.generateOtp(userName)
                FirebaseAnalyticsUtil.logEvent("Generate_OTP", Bundle.EMPTY)
            }
            R.id.layout_resend_otp -> {
                viewModel.generateOtp(userName)
                FirebaseAnalyticsUtil.logEvent("Regenerate_OTP", Bundle.EMPTY)

            }
            R.id.ll_submit -> {
                // The confirmation field is passed only to validation; the reset call itself reads
                // just the OTP and the new password.
                viewModel.validate(userName, binding.layoutResetPassword.tietOtp.text.toString(), binding.layoutResetPassword.tietNewPassword.text.toString(),
                        binding.layoutResetPassword.tietConfirmNewPassword.text.toString())
                FirebaseAnalyticsUtil.logEvent("Forgot_Password", Bundle.EMPTY)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reports the screen name on every resume, not only on first display.
        FirebaseAnalyticsUtil.setScreenEvent(activity, "Forgot Password")
    }
}
