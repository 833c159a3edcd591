/*
 * Shows a change-password form, hands the three typed passwords to ChangePasswordViewModel on
 * submit, and renders whatever the view model publishes: a success dialog, network errors,
 * per-field validation messages, a loading dialog and toasts. The binding is inflated in
 * onCreateView, and the view model and all observers are wired in onActivityCreated, after the
 * view exists. Every observer is tied to viewLifecycleOwner, so updates stop when the view is
 * destroyed. onAttach stores the context that the submit handler passes on.
 */
package com.solrania.snapshot.authentication.view

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.solrania.snapshot.R
import com.solrania.snapshot.analytics.FirebaseAnalyticsUtil
import com.solrania.snapshot.authentication.model.ChangePasswordVO
import com.solrania.snapshot.authentication.viewmodel.ChangePasswordViewModel
import com.solrania.snapshot.databinding.FragmentChangePasswordBinding
import com.solrania.snapshot.view.AppPopupDialog
import com.solrania.snapshot.view.BaseFragment

/**
 *  A [ChangePasswordFragment] class that let user to change their password.
 */

class ChangePasswordFragment : BaseFragment() {

    /**
     * Assigned in onActivityCreated; touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: ChangePasswordViewModel
    /**
     * Set in onCreateView and read by every observer, so it must exist before onActivityCreated
     * registers them.
     */
    private lateinit var binding: FragmentChangePasswordBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_change_password, container, false)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel = ViewModelProviders.of(this).get(ChangePasswordViewModel::class.java)
        binding.llSubmit.txt.text = getString(R.string.change_password)

        // Each tap logs an analytics event and sends the raw field texts to the view model, which
        // performs validation and reports results through isFormValid.
        binding.llSubmit.llMain.setOnClickListener {
            FirebaseAnalyticsUtil.logEvent("Change_Password", Bundle.EMPTY)
            viewModel.onSubmit(binding.tietOldPassword.text.toString(),
                    binding.tietNewPassword.text.toString(),
                    binding.tietConfirmNewPassword.text.toString(), mContext)
        }

        // Any emission counts as success: the dialog says the user will be logged out, and its
        // neutral button then opens the login screen. context!! throws if the fragment is detached
        // when the value arrives.
        viewModel.observePasswordResponse().observe(viewLifecycleOwner, Observer {
            AppPopupDialog.showAlertDialogWithNeutralAction(this.context!!,
                    getString(R.string.information),
                    getString(R.string.will_be_logged_out_login_using_new_password),
                    true,
                    object : AppPopupDialog.DialogCallback {
                        override fun neutralMethod(
                                dialogInterface: DialogInterface,
                                which: Int
                        ) {
                            navigateToLoginScreen()
                        }
                    })
        })

        // The branch order sets priority: 401 beats everything, then the specific "G008" code,
        // then a server message, and only then the fallback resource. A 401 that also carries a
        // message navigates to login with no toast.
        viewModel.observeNetworkError().observe(viewLifecycleOwner, Observer { response ->

            when {
                401 == response.responseCode -> {
                    navigateToLoginScreen()
                }
                "G008" == response.apiErrorCode -> {
                    toast.showToastLong(getString(R.string.password_incorrect))
                }
                !response.apiErrorMessage.isNullOrEmpty() -> {
                    toast.showToastLong(response.apiErrorMessage!!)
                }
                else -> {
                    toast.showToastLong(getString(response.errorResourceId))
                }
            }
        })

        // Each field error is a string resource id, with -1 meaning no error; that field's message
        // is then hidden.
        viewModel.isFormValid().observe(viewLifecycleOwner, Observer { changePasswordVO: ChangePasswordVO ->

            if (changePasswordVO.oldPasswordError != -1) {
                binding.txtOldPasswordErrMsg.text = getString(changePasswordVO.oldPasswordError)
                binding.txtOldPasswordErrMsg.visibility = View.VISIBLE
            } else {
                binding.txtOldPasswordErrMsg.visibility = View.GONE
            }

            if (changePasswordVO.newPasswordError != -1) {
                binding.txtNewPasswordErrMsg.text = getString(changePasswordVO.newPasswordError)
                binding.txtNewPasswordErrMsg.visibility = View.VISIBLE
            } else {
                binding.txtNewPasswordErrMsg.visibility = View.GONE
            }

            if (changePasswordVO.confirmationPasswordError != -1) {
                binding.txtConfirmNewPasswordErrMsg.text = getString(changePasswordVO.confirmationPasswordError)
                binding.txtConfirmNewPasswordErrMsg.visibility = View.VISIBLE
            } else {
                binding.txtConfirmNewPasswordErrMsg.visibility = View.GONE
            }

            // Runs after the new-password block, so a policy error overrides its text and forces
            // it visible even when newPasswordError is -1. With an empty value list the resource
            // is shown as is; otherwise only the first value fills the format.
            changePasswordVO.policyMatchError?.apply {
                binding.txtNewPasswordErrMsg.visibility = View.VISIBLE
                val values = changePasswordVO.policyMatchError!!.second
                values.run {
                    if (this.isEmpty()) {
                        binding.txtNewPasswordErrMsg.setText(changePasswordVO.policyMatchError!!.first)
                    } else {
                        binding.txtNewPasswordErrMsg.text = getString(changePasswordVO.policyMatchError!!.first, changePasswordVO.policyMatchError!!.second[0])
                    }
                }
            }
        })

        // true shows the loading dialog, false hides it.
        viewModel.observeProgressDialogLiveData().observe(viewLifecycleOwner, {
            if (it) {
                showDialog(getString(R.string.loading))
            } else {
                hideDialog()
            }
        })

        viewModel.observeToastLiveData().observe(viewLifecycleOwner, {
            toast.showToastLong(it)
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, so returning to this screen records it again.
        FirebaseAnalyticsUtil.setScreenEvent(activity, "Change Password")
    }
}
