/*
 * Base for fragments. It lazily creates a progress dialog and turns ErrorResponse values into
 * toasts or a forced return to the login screen. In onActivityCreated it observes
 * CommonViewModel's auth-failure events, and each event hides the dialog and navigates to login. A
 * subclass must assign mContext before showDialog is called, because the dialog is built from it
 * and the lateinit property throws if unset.
 */
package com.solrania.snapshot.view

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.solrania.logging.ESLog
import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.authentication.view.LoginActivity
import com.solrania.snapshot.common.AuthUtils
import com.solrania.snapshot.network.ErrorResponse
import com.solrania.snapshot.repository.SharedPref
import io.reactivex.disposables.Disposable
import timber.log.Timber

abstract class BaseFragment : Fragment() {

    private val TAG = BaseFragment::class.java.canonicalName
    lateinit var mContext: Context
        protected set
    private lateinit var commonViewModel: CommonViewModel
    protected var dialog: Dialog? = null
    protected var eventDisposable: Disposable? = null
    val sharedPref: SharedPref = MyApplication.get().sharedPref
    protected val toast: AppToast = MyApplication.get().toast

    fun hideDialog() {
        dialog?.hideDialog()
    }

    /**
     * Creates the AppDialog only on first use and reuses that instance for later messages.
     */
    fun showDialog(message: String) {
        if (null == dialog) {
            dialog = AppDialog(mContext)
        }
        dialog?.showDialog(message)
    }

     /**
      * Credentials are reset before leaving. Any failure, such as a fragment with no attached
      * activity failing the cast to Context, is logged and swallowed instead of thrown.
      */
     fun navigateToLoginScreen() {
        try {
            AuthUtils.resetLoginCredentials()
            val intent = Intent(activity as Context, LoginActivity::class.java)
            activity?.finish()
            // CLEAR_TASK with NEW_TASK removes the existing activities in the task, so Back cannot
            // return to screens shown before login.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        } catch (e: Exception) {
            Timber.e(e)
            ESLog.e(TAG, "navigateToLoginScreen() " + e.localizedMessage)
        }

    }

    /**
     * A 401 code sends the user to login. Otherwise a non-empty server message is preferred, and a
     * null or empty one falls back to the string at errorResourceId.
     */
    protected open fun showError(it: ErrorResponse) {
        if (401 == it.responseCode) {
            navigateToLoginScreen()
        } else {
            val errorMsg: String? =  it.apiErrorMessage
            if (errorMsg?.isNotEmpty() == true) {
                toast.showToastLong(errorMsg)
            } else {
                val errorMessage = getString(it.errorResourceId)
                toast.showToastLong(errorMessage)
            }
        }
    }



    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view model is scoped to this fragment, so each fragment gets its own bus
        // subscription. Observing with viewLifecycleOwner stops delivery once the view is
        // destroyed.
        commonViewModel = ViewModelProviders.of(this).get(CommonViewModel::class.java)
        commonViewModel.observeAuthException().observe(viewLifecycleOwner, Observer {
            hideDialog()
            navigateToLoginScreen()
        })
        // Sensor portrait allows normal or upside-down portrait but never landscape.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT

    }

}
