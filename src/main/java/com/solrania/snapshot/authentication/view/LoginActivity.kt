/*
 * Hosts the login navigation graph: it picks the start screen from a stored flag, passes on any
 * forwarded Intent as a graph argument, and sets up a toolbar whose title and visibility follow
 * the current destination. onCreate also builds the login Dagger component that other code reads
 * through the companion get(), so get() works only after an instance has run onCreate. A fragment
 * registers a callback through passAppUpgradeResultToFragment, and onActivityResult calls it when
 * the request-code-6666 flow is cancelled or returns result code 1.
 */
package com.solrania.snapshot.authentication.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.navigation.NavArgument
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController

import com.solrania.snapshot.R
import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.authentication.provider.DaggerLoginComponent
import com.solrania.snapshot.authentication.provider.LoginComponent
import com.solrania.snapshot.authentication.provider.LoginModule
import com.solrania.snapshot.common.Views
import com.solrania.snapshot.repository.SharedPref
import com.solrania.snapshot.view.BaseActivity

import timber.log.Timber

/**
 * Login activity
 */
class LoginActivity : BaseActivity() {

    companion object {
        /**
         * Static, so it outlives the activity; each onCreate replaces it with a freshly built
         * component.
         */
        private var loginComponent: LoginComponent? = null
        fun get(): LoginComponent = loginComponent!!
        private val TAG = LoginActivity::class.java.canonicalName

    }


    private lateinit var appBarConfiguration: AppBarConfiguration
    private lateinit var navController: NavController
    private var args: Intent? = null
    private lateinit var appUpgradeActivityResultCommunicator: AppUpgradeActvityResultCommunicator
    private var sharedPref: SharedPref = MyApplication.get().sharedPref

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        navController = findNavController(R.id.nav_host_fragment)
        val navGraph = navController.navInflater.inflate(R.navigation.navigation_graph_login)
        // A stored true for "showAppsScreen" starts on appsFragment; false starts on
        // loginFragment.
        if (sharedPref.getBoolean("showAppsScreen")) {
            navGraph.setStartDestination(R.id.appsFragment)
        } else {
            navGraph.setStartDestination(R.id.loginFragment)

        }

        // An Intent carried under EXTRA_INTENT becomes the default value of the "data" argument,
        // so the start destination can read it; when there is none, no argument is added.
        intent?.let { intent ->
            intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.let { parcelabledata ->
                navGraph.addArgument(
                    "data",
                    NavArgument.Builder().setDefaultValue(parcelabledata).build()
                )
            }
        }
        // Assigned only after the start destination and argument are set, because setting the
        // graph navigates to its start destination right away.
        navController.graph = navGraph

        // Both start screens count as top-level, so the toolbar shows no up arrow on either.
        appBarConfiguration = AppBarConfiguration.Builder(
            setOf(
                R.id.loginFragment,
                R.id.appsFragment
            )
        ).setDrawerLayout(null)
            .setFallbackOnNavigateUpListener {
                // When the controller cannot go up, nothing else handles the up action.
                false
            }.build()

        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        toolbar.setupWithNavController(navController, appBarConfiguration)
        setSupportActionBar(toolbar)
        loginComponent = DaggerLoginComponent
            .builder()
            .loginModule(LoginModule())
            .appComponent(MyApplication.get())
            .build()

        // Login hides the toolbar, apps shows it titled "applications", and any other destination
        // shows it with the forgot-password title.
        navController.addOnDestinationChangedListener { _, destination, args ->
            if (destination.id == R.id.loginFragment) {
                toolbar.visibility = View.GONE
            } else if (destination.id == R.id.appsFragment) {
                toolbar.title = getString(R.string.applications)
                toolbar.visibility = View.VISIBLE
            } else {
                toolbar.title = getString(R.string.forgot_pwd)
                toolbar.visibility = View.VISIBLE
            }
        }

    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Every touch, together with the focused view, goes to Views.hideKeyboard before normal
        // dispatch.
        Views.hideKeyboard(ev, currentFocus, this)
        return super.dispatchTouchEvent(ev)
    }

    override fun onSupportNavigateUp(): Boolean {
        // The controller handles up first; super is consulted only when it returns false.
        return navController.navigateUp() || super.onSupportNavigateUp()
    }

    fun passAppUpgradeResultToFragment(
        appUpgradeActivityResultCommunicator: AppUpgradeActvityResultCommunicator
    ) {
        // Replaces any earlier callback; onActivityResult uses the latest one.
        this.appUpgradeActivityResultCommunicator = appUpgradeActivityResultCommunicator
    }

    interface AppUpgradeActvityResultCommunicator {
        fun launchActivity()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes only reach super. For 6666, RESULT_OK is only logged, while
        // RESULT_CANCELED and 1 both log and call launchActivity on the registered callback.
        if (requestCode == 6666) {
            when (resultCode) {
                Activity.RESULT_OK -> Timber.tag(TAG).i( "User approved the app update")
                Activity.RESULT_CANCELED -> {
                    Timber.tag(TAG).i( "User cancelled the app update")
                    appUpgradeActivityResultCommunicator.launchActivity()
                }
                // in-app update failed
                1 -> {
                    Timber.tag(TAG).i( "App update failed")
                    appUpgradeActivityResultCommunicator.launchActivity()
                }
            }
        }

    }
}
