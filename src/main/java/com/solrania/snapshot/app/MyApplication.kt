/*
 * Sets up the app at process start. It builds the Dagger AppComponent, exposes it statically
 * through get(), and tracks whether the app is in the foreground. onCreate runs its steps in
 * order: it registers the lifecycle observer, builds the component with three base URLs passed
 * through serverUrl, and publishes the component. Only then does it start remote logging,
 * Crashlytics, the TLS setup for old API levels and analytics, because analytics reads the
 * component. The process lifecycle callbacks flip isForeground between true and false.
 */
package com.solrania.snapshot.app

import android.content.Context
import android.os.Build

import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

import com.google.android.gms.security.ProviderInstaller
import com.solrania.logging.ESLog
import com.solrania.snapshot.analytics.FirebaseAnalyticsUtil
import com.solrania.snapshot.common.CrashUtil
import com.solrania.snapshot.common.NetworkLogger
import com.solrania.snapshot.provider.AndroidModule
import com.solrania.snapshot.provider.AppComponent
import com.solrania.snapshot.provider.DaggerAppComponent
import com.solrania.snapshot.provider.NetworkModule

import javax.net.ssl.SSLContext

import timber.log.Timber

class MyApplication : MultiDexApplication(), LifecycleObserver {
    private lateinit var component: AppComponent

    companion object {
        /**
         * This stays null until onCreate assigns it.
         */
        private var appComponent: AppComponent? = null

        /**
         * The getter is renamed so that it does not clash on the JVM with the isForeground()
         * function, since both would otherwise compile to isForeground().
         */
        @get:JvmName("isForegroundProperty")
        var isForeground: Boolean = false

        /** Function form of isForeground, as the workers call it. */
        fun isForeground(): Boolean = isForeground

        /**
         * The setting snapshot.backend.url (a JVM system property, e.g. http://127.0.0.1:8090/)
         * points every server the app calls, web pages included, at one base URL, such as the
         * backend stand-in in stubs/backend; unset, the given URL stays.
         */
        fun serverUrl(url: String): String = System.getProperty("snapshot.backend.url") ?: url

        @JvmStatic
        fun get(): AppComponent {
            // The non-null assertion throws a NullPointerException if this is called before
            // onCreate has set appComponent.
            return appComponent!!
        }
    }

    init {
        // This runs when the object is constructed, before attachBaseContext and onCreate.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }


    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Secondary dex files must be installed here, before onCreate, so that classes stored in
        // them can load.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // The process lifecycle delivers ON_START and ON_STOP for the app as a whole, not for a
        // single activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        component = DaggerAppComponent.builder()
            .androidModule(AndroidModule(this))
            .networkModule(
                NetworkModule(
                    serverUrl("https://web.vendor.example/"),
                    serverUrl("https://mapi-web.vendor.example/"),
                    serverUrl("https://snapshot.vendor.example/"),
                    this
                )
            )
            .build()
        // This must come before FirebaseAnalyticsUtil.initialize, which calls get().
        appComponent = component
        esLogIntialization()
        CrashUtil.initCrashlytics(this)
        sslInstallation()
        FirebaseAnalyticsUtil.initialize()
    }

    // Updates the security provider and enables TLSv1.2 on API levels 19 to 21
    private fun sslInstallation() {
        // The range is inclusive, so API levels 19, 20 and 21 run this block and level 22 skips
        // it.
        if (Build.VERSION.SDK_INT in 19..21) {
            try {
                ProviderInstaller.installIfNeeded(applicationContext)
                val sslContext = SSLContext.getInstance("TLSv1.2")
                // Passing null for all three arguments selects the default key managers, trust
                // managers and random source.
                sslContext.init(null, null, null)
                sslContext.createSSLEngine()
            } catch (e: Exception) {
                // A failure is logged, and startup continues.
                NetworkLogger.log(
                    NetworkLogger.LogLevel.ERROR,
                    "failed creating SSLContext for TLSv.12",
                    e.cause.toString()
                )
            }
        }
    }

    private fun esLogIntialization() {
        // The log server URL also goes through serverUrl, so the system property override
        // redirects logging as well.
        ESLog.init(
            "com.solrania.snapshot",
            "1.2.0",
            3.toString(),
            Build.VERSION.RELEASE,
            serverUrl("https://elasticsearch.vendor.example/"),
            "logstash-snapshot-app",
            this
        )
        ESLog.isLoggable(true)
    }

    /**
     * With ProcessLifecycleOwner, this fires shortly after the last activity stops.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        isForeground = false
        Timber.d("App in background")

    }

    /**
     * This fires when the first activity starts, including the first start after launch.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        isForeground = true
        Timber.d("App in isForeground")
    }
}
