/*
 * Shows the privacy policy page bundled in the app's assets in a WebView, under a toolbar whose up
 * button closes the screen. A progress bar is visible from the start of loading until the WebView
 * client reports that the page has finished.
 */
package com.solrania.snapshot.authentication.view

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.databinding.DataBindingUtil

import com.solrania.snapshot.R
import com.solrania.snapshot.databinding.ActivityPrivacyPolicyBinding
import com.solrania.snapshot.view.BaseActivity

/**
 * The privacy policy, opened from the login screen's version line. The policy ships with the app
 * as an asset page.
 */
class PrivacyPolicyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding: ActivityPrivacyPolicyBinding =
            DataBindingUtil.setContentView(this, R.layout.activity_privacy_policy)
        setSupportActionBar(binding.toolbarLayout.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.privacy_policy)
        binding.progressBar.visibility = View.VISIBLE
        // The client is set before loadUrl, so the first onPageFinished reaches it and hides the
        // bar.
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                binding.progressBar.visibility = View.GONE
            }
        }
        binding.webView.loadUrl(PRIVACY_POLICY_URL)
    }

    /**
     * Up closes this activity instead of navigating to a declared parent, so the user returns to
     * whatever screen started it.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    companion object {
        const val PRIVACY_POLICY_URL = "file:///android_asset/privacy_policy.html"
    }
}
