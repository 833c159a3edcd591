package com.solrania.snapshot.form

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor

import com.google.android.material.navigation.NavigationView
import com.solrania.snapshot.R
import com.squareup.picasso.PicassoProvider
import com.solrania.snapshot.authentication.view.LoginActivity
import com.solrania.snapshot.home.HomeActivity
import com.solrania.snapshot.support.BackendTest
import com.solrania.snapshot.support.TestBackend
import com.solrania.snapshot.support.waitUntil

import java.util.concurrent.Executors

import org.junit.Before
import org.junit.runners.model.FrameworkMethod
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

/**
 * Runs each test in a sandbox of its own, as a fresh app process: the app's singletons (AuthUtils'
 * settings, WorkManager, ...) start with the test's Application instead of an earlier test's.
 */
class FreshAppRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquireClass("fresh.app." + method.declaringClass.name + "." + method.name).build()
}

/**
 * A signed-in user's device: work runs as WorkManager schedules it (on one background thread,
 * when its constraints hold), the network is up, and camera and storage are granted.
 */
abstract class FormJobTest : BackendTest() {

    @Before
    fun setUpWork() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val config = Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor())
            .setTaskExecutor(Executors.newSingleThreadExecutor()).setMinimumLoggingLevel(android.util.Log.DEBUG)
            .setDefaultProcessName(Application.getProcessName() ?: context.packageName).build()
        online(true)
        WorkManagerImpl.setDelegate(WorkManagerImpl(context, config, WorkManagerTaskExecutor(config.taskExecutor), true))
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE)
        // Robolectric installs no manifest providers here (the app's processName is unset).
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    /** Connects or disconnects the device, telling the network callbacks (WorkManager's among them). */
    fun online(up: Boolean) {
        val cm = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)
        val shadow = shadowOf(cm)
        val lost = cm.activeNetwork
        shadow.setActiveNetworkInfo(if (up) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) else null)
        val network = cm.activeNetwork ?: lost
        val caps = ShadowNetworkCapabilities.newInstance()
        if (up) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        shadow.setNetworkCapabilities(network, caps)
        shadow.networkCallbacks.toList().forEach { if (up) it.onCapabilitiesChanged(network!!, caps) else it.onLost(network!!) }
    }

    /** Signs in through the login screen (picking the app when the user has several) and opens home. */
    fun home(user: String, password: String, app: String? = null): HomeActivity {
        // Picasso refuses the seed's empty image URLs on the apps screen.
        TestBackend.server.store().all("apps").forEach { it.remove("imgUrl") }
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.tiet_user_name).setText(user)
        login.findViewById<EditText>(R.id.tiet_password).setText(password)
        login.findViewById<Button>(R.id.btn_login).performClick()
        if (app != null) {
            waitUntil { login.findViewById<RecyclerView>(R.id.recycler_view_apps)?.adapter?.itemCount ?: 0 > 0 }
            row(login.findViewById(R.id.recycler_view_apps), app).performClick()
        }
        return launch(started(login, HomeActivity::class.java)).get() as HomeActivity
    }

    /** Opens Forms from the drawer and waits for the form list. */
    fun openForms(home: HomeActivity): RecyclerView {
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_form, 0)
        return formList(home)
    }

    /** The form list, once it shows forms. */
    fun formList(home: HomeActivity): RecyclerView {
        waitUntil { home.findViewById<RecyclerView>(R.id.formRecyclerView)?.adapter?.itemCount ?: 0 > 0 }
        return home.findViewById(R.id.formRecyclerView)
    }

    /** The intent of the activity of that class the app started next (results included). */
    fun started(from: Activity, type: Class<*>): Intent = started(from) { it.component?.className == type.name }

    /** The next intent the app started that matches. */
    fun started(from: Activity, matches: (Intent) -> Boolean): Intent {
        var found: Intent? = null
        waitUntil {
            val next = shadowOf(from).nextStartedActivityForResult
            if (next != null && matches(next.intent)) found = next.intent
            found != null
        }
        return found!!
    }

    fun launch(intent: Intent): ActivityController<out Activity> {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup()
    }

    /** The row of a list that shows the text, after laying the list out as a screen would. */
    fun row(list: RecyclerView, text: String): View =
        (0 until laidOut(list).childCount).map { list.getChildAt(it) }.first { texts(it).any { t -> t.contains(text) } }

    /** The row at the position, after laying the list out. */
    fun row(list: RecyclerView, position: Int): View = laidOut(list).findViewHolderForAdapterPosition(position)!!.itemView

    fun laidOut(list: RecyclerView): RecyclerView {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 1600)
        return list
    }

    fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
