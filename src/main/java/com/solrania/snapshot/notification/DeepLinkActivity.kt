/*
 * Routes incoming intents (image shares, path-based deep links and notification taps) to
 * LoginActivity or HomeActivity. handleIntent runs from both onCreate and onNewIntent and picks
 * one path. Share intents go through handleImageShareIntent and the two process overloads for
 * shared Uris, which load the app config before choosing a target. Deep links go through the
 * three-argument process, which checks auth, loads app info for the "appId" extra, may ask the
 * user to switch apps and then calls navigateToScreen. Confirming a switch writes appId, tenantId
 * and appName to the shared preferences, and errors from the reactive calls end in finish().
 */
package com.solrania.snapshot.notification

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable

import androidx.appcompat.app.AppCompatActivity

import com.solrania.snapshot.R
import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.app_config.domain.AppConfigInteractorImpl
import com.solrania.snapshot.app_config.repository.AppConfigRepository
import com.solrania.snapshot.authentication.view.LoginActivity
import com.solrania.snapshot.common.AuthUtils
import com.solrania.snapshot.common.Screen
import com.solrania.snapshot.home.HomeActivity
import com.solrania.snapshot.view.AppPopupDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class DeepLinkActivity : AppCompatActivity() {

    /**
     * A recreated activity, for example after a configuration change, passes through here again
     * with the same intent, so that intent is handled a second time.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent?.let {
            handleIntent(it)
        }
    }

    /**
     * The new intent is handled the same way as the launch intent, but getIntent() is not replaced
     * here.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            handleIntent(it)
        }
    }

    private fun handleIntent(intent: Intent) {
        try {
            // Share intent wrapped in EXTRA_INTENT
            if (intent.extras?.containsKey(Intent.EXTRA_INTENT) == true) {
                // Only the nested intent is inspected, and only when its MIME type starts with
                // "image/"; any other nested intent, or a null one, is ignored and the activity
                // stays open.
                val intentObject = intent.getParcelableExtra<Intent?>(Intent.EXTRA_INTENT)
                intentObject?.let {
                    if (it.type?.startsWith("image/") == true) {
                        handleImageShareIntent(intentObject)
                    }
                }
            } else {
                // Image shared directly from another app
                if (intent.type?.startsWith("image/") == true) {
                    handleImageShareIntent(intent)
                    // Returning here stops a direct image share from also being treated as a deep
                    // link or a notification tap.
                    return
                }

                // Deep link carrying the destination screen in its path
                intent.data?.let {
                    // The "data" bundle and the "appId" extra travel with the Uri; a deep link
                    // without an appId extra stops inside process and navigates nowhere.
                    val data = intent.getBundleExtra("data")
                    process(it, data, intent.getStringExtra("appId"))
                }

                // from push notification
                val notificationId = intent.getIntExtra("notification_id", -1)
                if (notificationId != -1) {
                    AppNotificationImpl().cancel(notificationId)
                }
            }
        } catch (e: Exception) {
            // Any exception, including one thrown synchronously by process such as an empty Uri
            // path, is only logged at debug level and the activity stays open.
            Timber.d(e)
        }
    }

    /**
     * A valid auth token is required first; without one, the whole share intent is forwarded to
     * LoginActivity under EXTRA_INTENT and this activity finishes.
     */
    private fun handleImageShareIntent(intent: Intent) {
        if (!AuthUtils.isAuthTokenValid()) {
            val loginIntent = Intent(this, LoginActivity::class.java)
            loginIntent.putExtra(Intent.EXTRA_INTENT, intent)
            startActivity(loginIntent)
            finish()
        } else {
            // EXTRA_STREAM holds either one Uri or a Parcelable list, and the single-Uri case is
            // checked first.
            val imageToUpload = intent.extras?.get(Intent.EXTRA_STREAM)
            if (imageToUpload is Uri) {
                process(imageToUpload, intent)
            } else {
                val imageUris: ArrayList<Parcelable>? = intent.getParcelableArrayListExtra(
                        Intent.EXTRA_STREAM)
                // When neither a Uri nor a list is present, nothing is started and the activity
                // stays open.
                if (imageUris != null) {
                    val arrayOfSharedUri = ArrayList<Uri>()
                    for (uri in imageUris) {
                        // Entries that are not Uri are dropped, so a list of three with one other
                        // Parcelable yields two Uris; an empty result is still passed on.
                        if (uri is Uri) {
                            arrayOfSharedUri.add(uri)
                        }
                    }
                    process(arrayOfSharedUri, intent)
                }
            }

        }
    }

    /**
     * Loads the app config on the io scheduler and decides on the main thread. With anything but
     * exactly one config (say three) and no true "isAppSelected" extra, the share is sent to
     * LoginActivity wrapped in EXTRA_INTENT. With exactly one config, or once isAppSelected is
     * set, HomeActivity opens with the Form action and the Uri under "data".
     */
    private fun process(data: Uri, intent: Intent) {
        AppConfigInteractorImpl(AppConfigRepository())
                .getAppConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.size != 1 && !intent.getBooleanExtra("isAppSelected", false)) {
                        val loginIntent = Intent(this@DeepLinkActivity, LoginActivity::class.java)
                        loginIntent.putExtra(Intent.EXTRA_INTENT, intent)
                        startActivity(loginIntent)
                        finish()
                    } else {

                        val formIntent = Intent(this@DeepLinkActivity, HomeActivity::class.java)
                        // NEW_TASK together with CLEAR_TASK clears the target task before
                        // HomeActivity starts, so it becomes that task's only activity.
                        formIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        formIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        formIntent.action = Screen.Form.value
                        formIntent.putExtra("data", data)
                        startActivity(formIntent)
                    }
                }, {
                    // A failed config load is logged and closes this activity.
                    Timber.e(it)
                    finish()
                })
    }


    /**
     * Makes the same decision as the single-Uri overload, but HomeActivity gets the whole Uri list
     * under "multipledata" instead of "data".
     */
    private fun process(imageUris: ArrayList<Uri>, intent: Intent) {
        AppConfigInteractorImpl(AppConfigRepository())
                .getAppConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.size != 1 && !intent.getBooleanExtra("isAppSelected", false)) {
                        val loginIntent = Intent(this@DeepLinkActivity, LoginActivity::class.java)
                        loginIntent.putExtra(Intent.EXTRA_INTENT, intent)
                        startActivity(loginIntent)
                        finish()
                    } else {
                        val formIntent = Intent(this@DeepLinkActivity, HomeActivity::class.java)
                        formIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        formIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        formIntent.action = Screen.Form.value
                        formIntent.putParcelableArrayListExtra("multipledata", imageUris)
                        startActivity(formIntent)
                    }
                }, {
                    Timber.e(it)
                    finish()
                })
    }


    private fun process(data: Uri, bundle: Bundle?, appId: String?) {
        // For a path like /a/b, pathSegments[0] is "a"; an empty path throws here, before any auth
        // check, and the catch in handleIntent logs it.
        val value = data.pathSegments[0]
        val destination = Screen.fromValue(value)
        // Without a valid token a plain LoginActivity opens; the destination, bundle and appId are
        // dropped and this activity is not finished.
        if (!AuthUtils.isAuthTokenValid()) {
            startActivity(Intent(this, LoginActivity::class.java))
        } else {
            // A null appId ends handling here with no navigation.
            appId?.let {
                val pref = MyApplication.get().sharedPref
                AppConfigInteractorImpl(AppConfigRepository())
                        .getAppInfo(appId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ dbAppConfig ->
                            if (appId != pref.getString("appId")) {
                                // When the link's appId differs from the stored "appId", the user
                                // is asked to confirm switching to the app named by dbAppConfig
                                // before anything opens.
                                AppPopupDialog.getAlertDialog(this,
                                        getString(R.string.information),
                                        getString(R.string.confirm_app_switch, dbAppConfig.name),
                                        getString(R.string.yes),
                                        getString(R.string.no),
                                        false, object : AppPopupDialog.AlertMagnatic {
                                    override fun PositiveMethod(dialog: DialogInterface, id: Int) {
                                        // Yes stores the target app's id, tenant and name before
                                        // navigation starts, then opens the linked screen.
                                        pref.putString("appId", dbAppConfig.appId)
                                        pref.putString("tenantId", dbAppConfig.tenantId)
                                        pref.putString("appName", dbAppConfig.name)
                                        navigateToScreen(destination, bundle)
                                        dialog.dismiss()
                                    }

                                    override fun NegativeMethod(dialog: DialogInterface, id: Int) {
                                        // No keeps the current app and opens Dashboard with the
                                        // same bundle instead of the linked screen.
                                        navigateToScreen(Screen.Dashboard, bundle)
                                        dialog.dismiss()
                                    }
                                })
                            } else {
                                navigateToScreen(destination, bundle)
                            }
                        }, {
                            // A failed app-info load is logged and closes this activity, so no
                            // dialog appears.
                            Timber.e(it)
                            finish()
                        })

            }
        }
    }

    /**
     * Each handled screen is started with its value as the intent action, the bundle under "data",
     * and NEW_TASK plus CLEAR_TASK. Login and UserProfile go to LoginActivity, and the other four
     * go to HomeActivity.
     */
    private fun navigateToScreen(destination: Screen, bundle: Bundle?) {

        when (destination) {
            Screen.Login -> {
                val intent = Intent(this, LoginActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.action = Screen.Login.value
                intent.putExtra("data", bundle)
                startActivity(intent)
            }
            Screen.ChangePassword -> {
                val intent = Intent(this, HomeActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.action = Screen.ChangePassword.value
                intent.putExtra("data", bundle)
                startActivity(intent)
            }
            Screen.UserProfile -> {
                val intent = Intent(this, LoginActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.action = Screen.UserProfile.value
                intent.putExtra("data", bundle)
                startActivity(intent)
            }
            Screen.TaskDetail -> {
                val intent = Intent(this, HomeActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.action = Screen.TaskDetail.value
                intent.putExtra("data", bundle)
                startActivity(intent)
            }
            Screen.TaskListing -> {
                val intent = Intent(this, HomeActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.action = Screen.TaskListing.value
                intent.putExtra("data", bundle)
                startActivity(intent)
            }
            Screen.Dashboard -> {
                val intent = Intent(this, HomeActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.action = Screen.Dashboard.value
                intent.putExtra("data", bundle)
                startActivity(intent)
            }
            else -> {
                // Any other Screen, Form included, only finishes this activity.
                finish()
            }
        }
    }
}
