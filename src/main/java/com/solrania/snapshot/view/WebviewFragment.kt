/*
 * Base for fragments that show the web app inside a WebView. It sets the compact-mode flag and the
 * stored auth token as cookies for the server URL, persists them on an io thread, then loads the
 * page on the main thread after a one-second delay. handleProgressWhileUrlLoading links a progress
 * bar to page loading and makes the WebView visible once a page finishes or fails.
 * navigateToLoginScreen clears credentials and restarts the app at the login screen in a fresh
 * task.
 */
package com.solrania.snapshot.view

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.fragment.app.Fragment

import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.authentication.view.LoginActivity
import com.solrania.snapshot.common.AuthUtils
import com.solrania.snapshot.repository.SharedPref

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

abstract class WebviewFragment : Fragment() {

    /**
     * The subclass must assign this before loadWebViewOnKitkatAndAbove runs, because that method
     * reads it and an unset lateinit throws.
     */
    protected lateinit var mContext: Context
    /**
     * This is read when the fragment is constructed, so MyApplication.get() must already return
     * the running application at that point.
     */
    protected val sharedPref: SharedPref = MyApplication.get().sharedPref
    protected val toast = MyApplication.get().toast


    /**
     * The value is rebuilt from the stored "auth" value on every read, so a token saved after the
     * fragment was created is still picked up.
     */
    private val cookieString : String
        get() {
            return "x-access-token=" + sharedPref.getString("auth")
        }
    private val compatModeString : String
        get() {
            return "ss-compact-mode=true"
        }

    /**
     * The fromAction body runs on an io thread because of subscribeOn, and observeOn moves the
     * completion back to the main thread, so the Handler posts loadUrl there after 1000 ms.
     */
    protected fun loadWebViewOnKitkatAndAbove(webView: WebView, url: String) {
        val cookieSyncManager = CookieSyncManager.createInstance(mContext)
        val cookieManager = CookieManager.getInstance()
        cookieManager.acceptCookie()

        cookieManager.setCookie(MyApplication.serverUrl("https://webapp.example/"), compatModeString)
        cookieManager.setCookie(MyApplication.serverUrl("https://webapp.example/"), cookieString)

        Completable.fromAction {
            cookieSyncManager.sync()
        }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe {
            // Give the synced cookies a moment before loading the page
            Handler().postDelayed({
                webView.loadUrl(url)
            }, 1000L)
        }
    }

    /**
     * Unlike the other variant, flushing and loading start only from the setCookie callback for
     * the token. The callback's Boolean is never checked, so the page loads whether or not the
     * cookie was accepted.
     */
    protected fun loadWebViewOnLollipopAndAbove(webView: WebView, url: String) {
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptThirdPartyCookies(webView, true)

        cookieManager.setCookie(MyApplication.serverUrl("https://webapp.example/"), compatModeString)
        cookieManager.setCookie(MyApplication.serverUrl("https://webapp.example/"), cookieString, object : ValueCallback<Boolean> {
            override fun onReceiveValue(value: Boolean?) {
                Completable.fromAction {
                    CookieManager.getInstance().flush()
                }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe {
                    Handler().postDelayed({
                        webView.loadUrl(url)
                    }, 1000L)
                }
            }
        })
    }

    /**
     * This replaces both clients, so any client a subclass set earlier is overwritten. Call it
     * before loading a URL so that progress updates reach the bar.
     */
    protected fun handleProgressWhileUrlLoading(webView: WebView, progressBar: ProgressBar) {
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // newProgress is the WebView's percentage from 0 to 100, which matches a
                // ProgressBar's default max of 100.
                progressBar.progress = newProgress
            }
        }
        webView.webViewClient = WebClient(webView, progressBar)
    }

    inner class WebClient(val webView: WebView, val progressBar: ProgressBar) : WebViewClient() {

        /**
         * Every link is loaded in this same WebView and the method returns true, so navigation
         * stays inside the WebView. The bar is shown again for the new page.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            progressBar.visibility = View.VISIBLE
            view.loadUrl(url)
            return true
        }

        /**
         * This uses the stored webView rather than view; the two are the same object when the
         * client is installed by handleProgressWhileUrlLoading.
         */
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            webView.visibility = View.VISIBLE
            progressBar.visibility = View.GONE
        }

        /**
         * This mirrors onPageFinished, so the bar does not stay visible after a failed load.
         */
        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(view, request, error)
            webView.visibility = View.VISIBLE
            progressBar.visibility = View.GONE
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Returns early when the fragment is no longer attached to an activity.
        val activity = activity ?: return
        // Leaves the orientation of the host activity to the system.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }


    /**
     * Clears the stored credentials first, finishes the host activity, then starts LoginActivity
     * with NEW_TASK and CLEAR_TASK, which drops the existing back stack so Back cannot return to
     * earlier screens.
     */
    protected fun navigateToLoginScreen() {
        AuthUtils.resetLoginCredentials()
        val intent = Intent(context, LoginActivity::class.java)
        activity?.finish()
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

}
