/*
 * Runs the login screen: it binds the form, hands the credentials to LoginViewModel, and reacts to
 * the view model's LiveData streams in a chain. A login click triggers validation. A successful
 * salt response then calls doLogin with the salt, the username, the password and a device ID. A
 * successful login stores the profile and locale-based date patterns, then requests the app
 * config. A separate update-info stream either continues to launchNextActivity or starts an in-app
 * update, falling back to a dialog or the store page. Shared preferences, the loading dialog and
 * the activity's upgrade-result callback are the state these paths share.
 */
package com.solrania.snapshot.authentication.view

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout

import androidx.core.widget.TextViewCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.ActivityNavigator
import androidx.navigation.fragment.findNavController

import com.google.android.material.textfield.TextInputLayout
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.OnFailureListener
import com.google.android.play.core.tasks.OnSuccessListener
import com.solrania.logging.ESLog
import com.solrania.snapshot.R
import com.solrania.snapshot.analytics.FirebaseAnalyticsUtil
import com.solrania.snapshot.app_config.domain.AppConfigInteractorImpl
import com.solrania.snapshot.app_config.repository.AppConfigRepository
import com.solrania.snapshot.authentication.model.LoginResponse
import com.solrania.snapshot.authentication.viewmodel.LoginViewModel
import com.solrania.snapshot.common.AppUtil
import com.solrania.snapshot.common.AuthUtils
import com.solrania.snapshot.common.TimeUtils
import com.solrania.snapshot.databinding.FragmentLoginBinding
import com.solrania.snapshot.network.ErrorResponse
import com.solrania.snapshot.network.NetworkResponse
import com.solrania.snapshot.network.SaltResponse
import com.solrania.snapshot.notification.DeepLinkActivity
import com.solrania.snapshot.view.AppDialog
import com.solrania.snapshot.view.AppPopupDialog
import com.solrania.snapshot.view.BaseFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import timber.log.Timber

/**
 * Request code passed to both startUpdateFlowForResult calls, so the hosting activity can match
 * the update flow's result.
 */
const val APP_UPDATE_REQUEST_CODE = 6666
/**
 * Fixed string shown in the privacy-policy text in init; it is not read from the installed
 * package.
 */
const val VERSION_CODE = "1.2.0"
/**
 * Together with DECIMAL_FORMAT_COUNTRY_IN this forms the fallback Locale en_IN, used when the
 * server locale is missing or can't be split.
 */
const val DECIMAL_FORMAT_EN = "en"
const val DECIMAL_FORMAT_COUNTRY_IN = "IN"

class LoginFragment : BaseFragment() {
    private lateinit var viewModel: LoginViewModel
    private lateinit var binding: FragmentLoginBinding
    private val TAG: String = LoginFragment::class.java.canonicalName
    /**
     * Created in init; nullable, so onResume and launchAppUpdate reach it only through safe calls.
     */
    private var updateManager: AppUpdateManager? = null
    /**
     * The one live getAppConfig subscription; it is disposed before re-subscribing and in
     * onDestroyView, so its callback can't navigate or read preferences after the view is gone.
     */
    private var appConfigDisposable: Disposable? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? {
        // attachToParent is false because the fragment framework adds the returned root itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_login,container,false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        // mContext is assigned in onAttach, which runs before onViewCreated, so it is set here.
        updateManager= AppUpdateManagerFactory.create(mContext)
        dialog = AppDialog(mContext)
        binding.btnLogin.text = getString(R.string.login)
        // Prefills the "uid" value that handleLoginSuccess saved after the last successful login.
        binding.tietUserName.setText(lastUserName)
        binding.inputLayoutUsername.hint = getString(R.string.username)
        binding.inputLayoutPassword.hint = getString(R.string.password)
        binding.txtVersion.text = getString(R.string.privacy_policy_with_version_code,VERSION_CODE)
        setPasswordHintGravityToCenter(binding.inputLayoutPassword)
        binding.btnLogin.setOnClickListener(loginButtonListener)
        binding.txtVersion.setOnClickListener(privacyPolicyClickListener)
        binding.txtForgotPwd.setOnClickListener(forgotPasswordListener)
    }

    private val forgotPasswordListener = View.OnClickListener {
        findNavController().navigate(R.id.action_loginFragment_to_forgotPasswordFragment)
    }

    private val privacyPolicyClickListener = View.OnClickListener {
        findNavController().navigate(R.id.action_loginFragment_to_privacyPolicy)
    }

    private val loginButtonListener = View.OnClickListener {
        // Sends the raw field text; the validation result comes back through the isFormValid
        // observer rather than as a return value.
        viewModel.onLoginClicked(binding.tietUserName.text.toString(), binding.tietPassword.text.toString())

        val bundle = Bundle.EMPTY
        FirebaseAnalyticsUtil.logEvent("Login",bundle)

    }

    private val lastUserName: String?
        get() = sharedPref.getString("uid")

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsUtil.setScreenEvent(
            activity,
            "Login"
        )
        //Check for on-going update
        updateManager?.appUpdateInfo?.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                updateManager?.startUpdateFlowForResult(
                    appUpdateInfo, AppUpdateType.IMMEDIATE, activity, APP_UPDATE_REQUEST_CODE
                )
            }
        }
    }

    override fun onDestroyView() {
        appConfigDisposable?.dispose()
        appConfigDisposable = null
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.i("Login Activity instantiated")
        // The view model is created here, after init wired the click listener; that works because
        // the listener reads viewModel only when clicked. Observers use viewLifecycleOwner, so
        // they detach when the view is destroyed.
        viewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        viewModel.markRefreshStatus()
        viewModel.isUserLoggedIn()
        viewModel.isFormValid().observe(viewLifecycleOwner, Observer { loginVO ->
            if (loginVO.isUsernameBlank) {
                binding.txtUserNameErrMsg.visibility = View.VISIBLE
            } else binding.txtUserNameErrMsg.visibility = View.GONE
            if (loginVO.isPasswordBlank) binding.txtPasswordErrMsg.visibility = View.VISIBLE
            else binding.txtPasswordErrMsg.visibility = View.GONE
            // The loading dialog appears only when both fields are non-blank; the salt,
            // local-login and network-error observers hide it.
            if(!loginVO.isPasswordBlank && !loginVO.isUsernameBlank) dialog?.showDialog(getString(R.string.loading))
        })

        viewModel.getObserveToast().observe(viewLifecycleOwner,Observer{
            // The emitted value is a string resource ID, not text.
            val message = getString(it)
            toast.showToastLong(message)
        })

        viewModel.observeSaltResponse().observe(viewLifecycleOwner,Observer{
            dialog?.hideDialog()
            // A successful salt moves on to doLogin; any other status goes to the shared failure
            // handler.
            if(it.status== NetworkResponse.STATUS.SUCCESS){
                handleSuccessSaltApiResponse(it.response)
            }else{
                handleFailureApiResponse(it.errorResponse)
            }
        })
        viewModel.observeLocalLogin().observe(viewLifecycleOwner, Observer {
            dialog?.hideDialog()
            // 401 clears the stored credentials, Activity.RESULT_OK (-1) proceeds to the next
            // screen, and any other value is treated as a string resource ID for a toast.
            if (it != null && it == 401) {
                AuthUtils.resetLoginCredentials()
            } else if (it != null && it == Activity.RESULT_OK) {
                launchNextActivity()
            }else{
                val message = getString(it)
                toast.showToastLong(message)
            }
        })

        viewModel.observeNetworkError().observe(viewLifecycleOwner, Observer {
            // A server-supplied message takes priority over the local resource message.
            if (it.apiErrorMessage?.isNotEmpty() == true) {
                toast.showToastLong(it.apiErrorMessage!!)
            } else {
                val message = getString(it.errorResourceId)
                toast.showToastLong(message)
            }
            dialog?.hideDialog()
        })

        viewModel.observeAppConfig().observe(viewLifecycleOwner, Observer {
            // The FCM token is sent each time the app config emits.
            viewModel.sendFCMToken()
        })

        viewModel.observeLoginResponse().observe(viewLifecycleOwner, Observer {
            dialog?.hideDialog()
            // API_FAILURE and every other non-success status reach the same handler.
            if(it.status== NetworkResponse.STATUS.SUCCESS){
                // The password is read again from the field when the response arrives, not when
                // the button was clicked.
                handleLoginSuccess(it,binding.tietPassword.text.toString())
            }else if(it.status== NetworkResponse.STATUS.API_FAILURE){
                handleFailureApiResponse(it.errorResponse)
            }else{
                handleFailureApiResponse(it.errorResponse)
            }
        })

        viewModel.observerAppUpdateInfo().observe(viewLifecycleOwner,Observer{
            dialog?.hideDialog()
            // The value is a day count: -1 means no update, and launchAppUpdate decides the rest.
            launchAppUpdate(it)
        })

        // The cast requires LoginActivity as host; any other activity throws ClassCastException.
        getAppUpgradeActivityResult()
    }

    /**
     * Chooses the update path from daysToUpdate. -1 goes straight on. Below Lollipop the dialog
     * path is used. Otherwise an available update starts FLEXIBLE for a positive count and
     * IMMEDIATE for zero or below, so 3 gives FLEXIBLE and 0 gives IMMEDIATE.
     */
    private fun launchAppUpdate(daysToUpdate:Int) {
        if (daysToUpdate == -1) {
            //no update
            launchNextActivity()
        } else {
            //update available
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                handleAppUpdateOldVersion(daysToUpdate)
            } else {
                updateManager?.appUpdateInfo?.addOnSuccessListener(object : OnSuccessListener<AppUpdateInfo> {
                    override fun onSuccess(updateInfo: AppUpdateInfo) {
                        if (updateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                            if (daysToUpdate > 0) {
                                requestAppUpdate(updateManager,updateInfo,AppUpdateType.FLEXIBLE)
                            } else {
                                requestAppUpdate(updateManager,updateInfo,AppUpdateType.IMMEDIATE)
                            }
                        } else if (updateInfo.updateAvailability() != UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
                                && updateInfo.installStatus() != InstallStatus.DOWNLOADED) {
                            // When no update is offered and none is in progress or downloaded, it
                            // falls back to the dialog or store path.
                            handleAppUpdateOldVersion(daysToUpdate)
                        }
                        if (updateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                            // A downloaded update is installed here whichever availability branch
                            // ran above.
                            updateManager?.completeUpdate()
                        }
                    }
                })
                updateManager?.appUpdateInfo?.addOnFailureListener(object : OnFailureListener {
                    override fun onFailure(e: Exception) {
                        // If the update info can't be fetched, the dialog or store fallback is
                        // used.
                        handleAppUpdateOldVersion(daysToUpdate)
                    }
                })
            }
        }
    }

    /**
     * The updateManager parameter shadows the field; callers pass that same field.
     */
    private fun requestAppUpdate(updateManager: AppUpdateManager?, updateInfo: AppUpdateInfo,appUpdateType:Int) {
        updateManager?.startUpdateFlowForResult(
            updateInfo, appUpdateType, activity, APP_UPDATE_REQUEST_CODE)
    }

    /**
     * The previous subscription is disposed first so only one config request is live. The work
     * runs on the IO scheduler, and results come back on the main thread because they touch
     * preferences, navigation and toasts.
     */
    private fun launchNextActivity() {
        appConfigDisposable?.dispose()
        appConfigDisposable = AppConfigInteractorImpl(AppConfigRepository()).getAppConfig()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                // With exactly one app its IDs are stored and the flow ends at home or the deep
                // link. Zero or several apps open the app picker, and the fragment's own arguments
                // are forwarded to it.
                if(it.size==1){
                    sharedPref.putString("appId",it[0].appId)
                    sharedPref.putString("tenantId",it[0].tenantId)
                    sharedPref.putString("appName",it[0].name)
                    // An incoming Intent passed in the "data" argument with an image MIME type is
                    // routed through DeepLinkActivity instead of home.
                    val data = arguments?.getParcelable<Intent>("data")
                    if(data != null && data.type?.startsWith("image/") == true){
                        launchDeepLink(data)
                    }else {
                        viewModel.triggerWorkRequest()
                        sharedPref.putBoolean("logOutLocally", false)
                        findNavController().navigate(R.id.action_loginFragment_to_homeActivity)
                        // Finishing the activity keeps Back from returning to the login screen.
                        activity?.finish()
                    }
                }else{
                    findNavController().navigate(R.id.action_loginFragment_to_appsFragment,arguments)
                }
            }, Consumer {
                // On a config error the user stays on the login screen with a generic server
                // message.
                val message  = getString(R.string.system_error_server_resubmit)
                toast.showToastLong(message)
            })
    }

    /**
     * Wraps the received intent as EXTRA_INTENT for DeepLinkActivity and starts it through an
     * ActivityNavigator built here, not a nav-graph action, then finishes the host.
     */
    private fun launchDeepLink(intent: Intent){
        val deepLinkIntent = Intent(activity, DeepLinkActivity::class.java)
        deepLinkIntent.putExtra(Intent.EXTRA_INTENT, intent)
        // A detached fragment throws here before anything is started.
        val context = activity ?: throw NullPointerException()
        val navigator = ActivityNavigator(context)
        val destination = navigator.createDestination()
        destination.setIntent(deepLinkIntent)
        navigator.navigate(destination, null, null, null)
        activity?.finish()

    }

    /**
     * Takes the EditText inside the layout's first FrameLayout child and moves its end drawable
     * (index 2 of the start, top, end, bottom array) to the start position, clearing the other
     * three. Any layout mismatch, such as a failed cast, is caught and logged.
     */
    private fun setPasswordHintGravityToCenter(inputLayoutPassword: TextInputLayout) {
        try {
            val frame = inputLayoutPassword.getChildAt(0) as FrameLayout
            val tietPassword = frame.getChildAt(0) as EditText
            val compoundDrawableStart = TextViewCompat.getCompoundDrawablesRelative(tietPassword)
            val frame2 = inputLayoutPassword.getChildAt(0) as FrameLayout
            val tietPassword1 = frame2.getChildAt(0) as EditText
            TextViewCompat.setCompoundDrawablesRelative(
                tietPassword1,
                compoundDrawableStart[2],
                null,
                null,
                null
            )
        } catch (e: Exception) {
            Timber.e(e)
            ESLog.e(TAG, "setPasswordHintGravityToCenter() " + e.localizedMessage)
        }
    }

    private fun handleFailureApiResponse(errorResponse: ErrorResponse?) {
        // A null errorResponse throws NullPointerException here.
        val error = errorResponse!!
        if ((error.apiErrorMessage ?: "").isNotEmpty()) {
            toast.showToastLong(error.apiErrorMessage!!)
        } else if(error.responseCode == 401){
            val titleString = getString(R.string.information)
            val bodyString = getString(error.errorResourceId)
            AppPopupDialog.showAlertDialogWithNeutralAction(mContext,
                titleString, bodyString, true,
                object : AppPopupDialog.DialogCallback {
                    override fun neutralMethod(dialogInterface: DialogInterface, whichButton: Int) {
                        dialogInterface.dismiss()
                        AuthUtils.resetLoginCredentials()
                    }
                })
        }else{
            val message = getString(error.errorResourceId)
            toast.showToastLong(message)
        }
    }

    /**
     * Returns true only when offline, after a toast; the observer ignores the result. A null
     * response or salt is passed to doLogin as an empty string.
     */
    private fun handleSuccessSaltApiResponse(saltResponse:SaltResponse?):Boolean{
        if(!AppUtil.isNetworkAvailable(mContext)){
            val errorMessage = getString(R.string.operation_requires_network)
            toast.showToastLong(errorMessage)
            return true
        }
        val salt: String = saltResponse?.salt?:""
        val username: String = binding.tietUserName.text.toString()
        val password: String = binding.tietPassword.text.toString()
        if (AppUtil.isNetworkAvailable(mContext)) {
            dialog!!.showDialog(getString(R.string.loading))
            // The device ID goes with the credentials to doLogin.
            val androidId = AppUtil.getDeviceUniqueID(mContext)
            viewModel.doLogin(salt, username, password, androidId)
        }else{
            val errorMessage = getString(R.string.operation_requires_network)
            toast.showToastLong(errorMessage)
        }
        return false
    }

    /**
     * Saves the profile fields under short preference keys, with the password stored as its
     * SHA-512 digest under "dwp". It then derives a Locale for the date patterns. The config
     * download starts even when the response body is null.
     */
    private fun handleLoginSuccess(it: NetworkResponse<LoginResponse>, password: String) {
        val loginResponse = it.response
        if (loginResponse != null) {
            sharedPref.putString("uid", loginResponse.uid)
            sharedPref.putString("dwp", AuthUtils.sha512(password))
            sharedPref.putString("ueml", loginResponse.userEmail)
            sharedPref.putString("fn", loginResponse.firstName)
            sharedPref.putString("ln", loginResponse.lastName)
            sharedPref.putString("mob", loginResponse.userMobile)
            sharedPref.putString("altMobile", loginResponse.alternateMobile)
            sharedPref.putString("ste", loginResponse.userState)
            sharedPref.putString("rle", loginResponse.userRole)

            var locale: Locale? =null
            val userLocale: String? = loginResponse.userLocale
            if (userLocale.isNullOrEmpty()) {
                locale = Locale(DECIMAL_FORMAT_EN,DECIMAL_FORMAT_COUNTRY_IN)
            } else {
                try {
                    // "hi-IN" splits into Locale("hi", "IN"). A value without a hyphen, such as
                    // "en", fails at language[1]; the exception is swallowed and locale stays null
                    // for the fallback below.
                    val language = loginResponse.userLocale!!.split("-")
                    locale = Locale(language[0],language[1])
                } catch (e: Exception) {
                }
                locale = if (locale != null) {
                    locale
                } else {
                    Locale(DECIMAL_FORMAT_EN,DECIMAL_FORMAT_COUNTRY_IN)
                }
            }
            sharedPref.putString(
                "dateFormat",
                TimeUtils.getDateTimePattern(locale, true)
            )
            sharedPref.putString(
                "dateTimeFormat",
                TimeUtils.getDateTimePattern(locale, false)
            )
            FirebaseAnalyticsUtil.setUserProperties(loginResponse)
        }
        // This dialog stays up until the update-info observer hides it.
        dialog?.showDialog(getString(R.string.fetching_config))
        viewModel.downloadAppConfig()
    }

    /**
     * A positive day count shows a dialog with that number, so 5 days is formatted into the
     * new-version message. At zero or below, the stored "upgradeMilliSeconds" value decides: a
     * forced update opens the store directly, otherwise a dialog asks the user to update today.
     */
    private fun handleAppUpdateOldVersion(daysToUpdate:Int) {
        val message: String
        if (daysToUpdate > 0) {
            message = String.format(getString(R.string.new_version_of_app_available), daysToUpdate)
            showUpgradeDialog(message)
        } else {
            val milliSeconds = sharedPref.getString("upgradeMilliSeconds")
            val isForceUpdate = AppUtil.shouldShowForceUpdate(milliSeconds)
            if (!isForceUpdate) {
                message = getString(R.string.update_app_version_today)
                showUpgradeDialog(message)
            } else {
                openAppInPlayStore("com.solrania.snapshot")
            }
        }
    }

    /**
     * The positive button opens the store page. The negative button dismisses the dialog and
     * continues through launchNextActivity, so the user can defer the update.
     */
    private fun showUpgradeDialog(message: String) {
        val title = getString(R.string.confirm)
        val positiveText = getString(R.string.upgrade)
        val negativeText = getString(R.string.OK)
        AppPopupDialog.getAlertDialog(mContext,
            title, message,
            positiveText, negativeText,
            false, object : AppPopupDialog.AlertMagnatic {
                override fun PositiveMethod(dialog: DialogInterface, id: Int) {
                    val appPackageName = "com.solrania.snapshot"
                    openAppInPlayStore(appPackageName)
                    dialog.dismiss()
                }

                override fun NegativeMethod(dialog: DialogInterface, id: Int) {
                    dialog.dismiss()
                    launchNextActivity()
                }
            })
    }

    /**
     * Tries the market: URI first and falls back to the web store URL when no app handles it.
     * Either way the activity finishes; if the fallback also has no handler, the exception
     * propagates.
     */
    private fun openAppInPlayStore(appPackageName: String) {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)
                )
            )
            activity?.finish()
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)
                )
            )
            activity?.finish()
        }
    }

    /**
     * The activity calls launchActivity once an upgrade result arrives. The day count is
     * recomputed from the stored "upgradeMilliSeconds", and 0 restarts the update path while any
     * other count, such as 2, continues to the next screen.
     */
    private fun getAppUpgradeActivityResult(){
        (activity as LoginActivity).passAppUpgradeResultToFragment(object : LoginActivity.AppUpgradeActvityResultCommunicator{
            override fun launchActivity() {
                val milliSeconds = sharedPref.getString("upgradeMilliSeconds")
                val daysToUpgrade = AppUtil.getNoOfDaysToUpgradeApp(milliSeconds)
                if(daysToUpgrade== 0){
                    launchAppUpdate(daysToUpgrade)
                }else {
                    launchNextActivity()
                }
            }
        })
    }
}
