/*
 * Shows a feedback text box with a submit button that is enabled only while the text is non-blank,
 * and passes the text to FeedbackViewModel to send. Once the activity is created, the fragment
 * gets the view model and wires the button and text watcher. It then observes three LiveData
 * streams tied to the view lifecycle. Progress shows or hides a submitting dialog, errors become
 * toasts or a login redirect, and success shows a toast and goes back. The binding must be
 * inflated in onCreateView, and mContext must be set in onAttach, before onActivityCreated uses
 * them.
 */
package com.solrania.snapshot.feedback

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.solrania.snapshot.R
import com.solrania.snapshot.databinding.FeedbackFragmentBinding
import com.solrania.snapshot.network.ErrorResponse
import com.solrania.snapshot.network.NetworkResponse
import com.solrania.snapshot.view.AppPopupDialog
import com.solrania.snapshot.view.BaseFragment
import com.solrania.snapshot.view.ViewUtil
import okhttp3.ResponseBody
import java.net.HttpURLConnection

class FeedbackFragment : BaseFragment() {

    /**
     * Assigned in onCreateView. Because it is lateinit, reading it before then throws.
     */
    private lateinit var binding: FeedbackFragmentBinding
    private lateinit var viewModel: FeedbackViewModel

    companion object {
        fun newInstance(): FeedbackFragment {
            return FeedbackFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.feedback_fragment, container, false)
        return binding.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Stored in the inherited mContext field. bindBottomActions and the unauthorized alert
        // dialog both read it.
        mContext = context
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ViewModelProviders.of(this) scopes the view model to this fragment, so the same instance
        // is returned after a configuration change.
        viewModel = ViewModelProviders.of(this).get(FeedbackViewModel::class.java)
        bindBottomActions()
        // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed and
        // are not stacked up when the view is recreated.
        viewModel.observeProgressDialogLiveData().observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(b: Boolean) {
                if (b) {
                    showDialog(getString(R.string.submitting_feedback))
                } else hideDialog()
            }
        })
        viewModel.observeNetworkError().observe(viewLifecycleOwner, object : Observer<ErrorResponse> {
            override fun onChanged(response: ErrorResponse) {
                // The checks run in order. HTTP 401 wins over any API error code; then the fixed
                // code G001 shows a generic resubmit message; then the server's own message is
                // shown; finally the error's string resource is the fallback.
                if (response.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    navigateToLoginScreen()
                } else if ("G001" == response.apiErrorCode) {
                    toast.showToastLong(getString(R.string.system_error_server_resubmit))
                } else if (!response.apiErrorMessage.isNullOrEmpty()) {
                    toast.showToastLong(response.apiErrorMessage!!)
                } else {
                    toast.showToastLong(getString(response.errorResourceId))
                }
            }
        })
        viewModel.observeResponse().observe(viewLifecycleOwner, object : Observer<NetworkResponse<ResponseBody>> {
            override fun onChanged(response: NetworkResponse<ResponseBody>) {
                dialog?.hideDialog()
                when (response.status) {
                    NetworkResponse.STATUS.SUCCESS -> {
                        toast.showToastLong(getString(R.string.feedback_success_message));
                        // After a successful send, the fragment leaves the screen by handing off
                        // to the activity's back handling.
                        activity?.onBackPressed()
                    }
                    // API failures and every other status go to the same handler, which expects a
                    // non-null errorResponse.
                    NetworkResponse.STATUS.API_FAILURE -> handleFailureApiResponse(response.errorResponse)
                    else -> handleFailureApiResponse(response.errorResponse)
                }
            }

        })
    }

    private fun handleFailureApiResponse(errorResponse: ErrorResponse?) {
        // Defaulting to an empty string lets the later isNotEmpty check treat a null message and
        // an empty one the same way.
        val errorMessage = errorResponse!!.apiErrorMessage ?: ""
        // Unlike the network-error observer, a 401 here first shows an information dialog. It
        // moves to the login screen only when the dialog's neutral button is pressed.
        if (errorResponse.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            AppPopupDialog.showAlertDialogWithNeutralAction(mContext,
                    getString(R.string.information),
                    getString(errorResponse.errorResourceId),
                    true, object : AppPopupDialog.DialogCallback {
                override fun neutralMethod(dialogInterface: DialogInterface, whichButton: Int) {
                    dialogInterface.dismiss()
                    navigateToLoginScreen()
                }
            })
        } else if ("G001" == errorResponse.apiErrorCode) {
            toast.showToastLong(getString(R.string.system_error_server_resubmit))
        } else if (errorMessage.isNotEmpty()) {
            toast.showToastLong(errorResponse.apiErrorMessage!!)
        } else {
            toast.showToastLong(getString(errorResponse.errorResourceId))
        }
    }


    private fun bindBottomActions() {
        binding.btnSendFeedback.text = getString(R.string.submit)
        binding.btnSendFeedback.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                viewModel.submitFeedback(binding.tietFeedback.text.toString())
            }

        })
        // The button starts disabled, and only the text watcher below can enable it.
        ViewUtil.disableSave(mContext, binding.btnSendFeedback)
        binding.tietFeedback.addTextChangedListener(CustomEditTextWatcher())
    }


    inner class CustomEditTextWatcher : TextWatcher {

        override fun afterTextChanged(s: Editable) {
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
            // Whitespace-only text counts as blank. For example, "   " keeps the button disabled.
            if (!text.isBlank()) {
                ViewUtil.setButtonEnabled(binding.btnSendFeedback)
            } else {
                ViewUtil.setButtonDisabled(binding.btnSendFeedback)
            }
        }
    }

}
