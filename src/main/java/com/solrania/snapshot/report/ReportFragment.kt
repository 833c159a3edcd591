/*
 * Shows a reports page in a WebView when ReportViewModel's token check allows it, and goes to the
 * login screen otherwise. onActivityCreated starts the check and observes its Boolean. loadWebView
 * then either shows the network error text or enables JavaScript and loads REPORT_URL with a
 * helper picked by API level. A configuration change hides the WebView and runs loadWebView again.
 */
package com.solrania.snapshot.report

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.solrania.logging.ESLog
import com.solrania.snapshot.R
import com.solrania.snapshot.analytics.FirebaseAnalyticsUtil
import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.common.AppUtil
import com.solrania.snapshot.databinding.FragmentReportBinding
import com.solrania.snapshot.view.WebviewFragment

import timber.log.Timber

class ReportFragment: WebviewFragment() {
    private lateinit var binding: FragmentReportBinding
    private lateinit var reportViewModel : ReportViewModel

    private val TAG = ReportFragment::class.java.canonicalName
    /**
     * Built once at construction from the MyApplication.serverUrl base plus tenantId, appId and
     * "reports", joined by slashes. For example, tenant t1 and app a2 give base + "t1/a2/reports",
     * and later changes to those preferences do not reach this instance.
     */
    val REPORT_URL = MyApplication.serverUrl("https://reports.example/") + "${sharedPref.getString("tenantId")}"+"/"+"${sharedPref.getString("appId")}"+"/"+"reports"
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        reportViewModel = ViewModelProviders.of(this).get(ReportViewModel::class.java)
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_report, container, false)
        return binding.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsUtil.setScreenEvent(activity, "Report")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.d("onActivityCreated $REPORT_URL")
        //Check Auth Token is valid of not
        reportViewModel.checkAuthTokenValid()
        // Observing after the request is started loses nothing, because LiveData gives a newly
        // active observer its latest value. True loads the page and false goes to login; the view
        // model sets true unless the server answers 401.
        reportViewModel.observeAuthInvalidation.observe(viewLifecycleOwner,
                Observer { isAuthInvalid ->
                    if(isAuthInvalid){
                        loadWebView()
                    }else{
                        navigateToLoginScreen()
                    }
                })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val webView = binding.webView
        webView.visibility = View.GONE
        loadWebView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun loadWebView() {
        // When offline, only the error text is shown and the WebView is not touched, so after a
        // configuration change it stays hidden.
        if(!AppUtil.isNetworkAvailable(mContext)){
            val txtNetworkError = binding.txtNetworkError
            txtNetworkError.visibility = View.VISIBLE
            return
        }

        try {
            val txtNetworkError = binding.txtNetworkError
            txtNetworkError.visibility = View.GONE
            val webView: WebView = binding.webView
            val progressBar = binding.progressBar
            handleProgressWhileUrlLoading(webView,progressBar)
            webView.settings.javaScriptEnabled = true
            // Below KitKat neither branch runs, so no page is loaded.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                loadWebViewOnLollipopAndAbove(webView,REPORT_URL)
            }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                loadWebViewOnKitkatAndAbove(webView,REPORT_URL)
            }
        }catch (e: Exception) {
            Timber.e(e)
            ESLog.e(TAG,"onActivityCreated() ${e.localizedMessage}")
        }
    }
}
