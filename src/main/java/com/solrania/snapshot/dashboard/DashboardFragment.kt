/*
 * Shows a dashboard web page for the stored tenant and app inside a web view, with a card below it
 * that reports an entities download. The view model is created and the binding inflated in
 * onCreateView; onActivityCreated then wires the listeners and observers, which need both to
 * exist. An auth-token check decides whether the page is loaded or the user is sent to login.
 * Download events from the view model switch the card between pause/resume and dismiss modes and
 * update its progress text. onResume starts the download on each return to the screen.
 */
package com.solrania.snapshot.dashboard

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.VisibleForTesting
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.solrania.logging.ESLog
import com.solrania.snapshot.R
import com.solrania.snapshot.analytics.FirebaseAnalyticsUtil
import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.common.AppUtil
import com.solrania.snapshot.databinding.FragmentDashboardBinding
import com.solrania.snapshot.view.ViewUtil
import com.solrania.snapshot.view.WebviewFragment
import timber.log.Timber
import java.util.concurrent.TimeUnit

class DashboardFragment : WebviewFragment() {

    private val TAG = DashboardFragment::class.java.canonicalName

    private lateinit var dashboardViewModel: DashboardViewModel
    private lateinit var binding: FragmentDashboardBinding
    /**
     * Built once when the fragment object is constructed, as the server URL followed by tenantId,
     * "/", appId and "/dashboards", so a server URL "S/" with tenant "t1" and app "a2" gives
     * "S/t1/a2/dashboards"; later changes to the stored values are not seen.
     */
    val DASHBOARD_URL = MyApplication.serverUrl("https://dashboard.example/") + sharedPref.getString("tenantId") + "/" + sharedPref.getString("appId") + "/" + "dashboards"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoped to this fragment, so the same view model instance is returned across
        // configuration changes.
        dashboardViewModel = ViewModelProviders.of(this).get(
            DashboardViewModel::class.java
        )
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_dashboard,
            container,
            false
        )
        return binding.root
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onResume() {
        super.onResume()
        dashboardViewModel.triggerEntitiesDownload()
        FirebaseAnalyticsUtil.setScreenEvent(
            activity as Activity?,
            "Dashboard"
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        Timber.d("onActivityCreated $DASHBOARD_URL")

        // The check runs before the observer is attached; the result reaches the fragment only
        // through observeAuthInvalidation.
        dashboardViewModel.checkAuthTokenValid()
        dashboardViewModel.observeAuthInvalidation.observe(viewLifecycleOwner, Observer {
            // A true value loads the dashboard and false leaves for the login screen.
            if (it) loadWebView() else navigateToLoginScreen()
        })


        binding.layoutEntities.btnPauseOrResume.setOnClickListener {
            // The button stays disabled for 5000 ms after a tap, so repeated taps in that window
            // cannot toggle the download state again.
            ViewUtil.setButtonDisabled(binding.layoutEntities.btnPauseOrResume)
            dashboardViewModel.doInventoryDownloadStatusChange()
            binding.layoutEntities.btnPauseOrResume.postDelayed(
                { ViewUtil.setButtonEnabled(binding.layoutEntities.btnPauseOrResume) },
                TimeUnit.SECONDS.toMillis(5)
            )
        }
        binding.layoutEntities.btnDismiss.setOnClickListener {
            binding.layoutEntities.cardViewEntitiesDownload.visibility =
                View.GONE
        }

        dashboardViewModel.observeDismissEntitiesDownloadBar().observe(viewLifecycleOwner, Observer {

            // Only a value for which valueIfNotHandled is non-null updates the card.
            it.valueIfNotHandled?.let { item ->
                if (item.enableDismiss) {
                    binding.layoutEntities.btnPauseOrResume.visibility = View.GONE
                    binding.layoutEntities.btnDismiss.visibility = View.VISIBLE
                    binding.layoutEntities.btnDismiss.postDelayed({
                        binding.layoutEntities.cardViewEntitiesDownload.visibility =
                            View.GONE
                    }, TimeUnit.SECONDS.toMillis(10))
                } else {
                    binding.layoutEntities.btnPauseOrResume.visibility = View.VISIBLE
                    binding.layoutEntities.btnDismiss.visibility = View.GONE
                }

                setEntitiesDownloadProgressStatus(item.message, item.percentage)
            }

        })
        dashboardViewModel.observeActionButtonText().observe(viewLifecycleOwner,
            Observer {
                // The pause/resume label changes only when the event carries a value.
                it.valueIfNotHandled?.let { msg ->
                    binding.layoutEntities.btnPauseOrResume.text =
                        msg
                }
            })

    }

    private fun loadWebView() {
        // Without a network only the error text is shown, and the web view is left as it was.
        if (!AppUtil.isNetworkAvailable(mContext)) {
            binding.txtNetworkError.visibility = View.VISIBLE
            return
        } else {
            try {
                binding.txtNetworkError.visibility = View.GONE
                val webView = binding.webView
                val progressBar = binding.progressBar
                handleProgressWhileUrlLoading(webView, progressBar)
                binding.webView.settings.javaScriptEnabled = true
                // Lollipop and above take the first loader and KitKat the second; below KitKat the
                // try block sets up the view but loads no page.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    loadWebViewOnLollipopAndAbove(binding.webView, DASHBOARD_URL)
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    loadWebViewOnKitkatAndAbove(binding.webView, DASHBOARD_URL)
                }
            } catch (e: Exception) {
                // Any failure during setup is logged to both loggers and not rethrown.
                Timber.e(e)
                ESLog.e(TAG, "onActivityCreated() " + e.localizedMessage)
            }
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun setEntitiesDownloadProgressStatus(message: String?, percentage: Int) {
        // Each progress update makes the card visible again, even after the dismiss button hid it.
        binding.layoutEntities.cardViewEntitiesDownload.visibility =
            View.VISIBLE
        binding.layoutEntities.txtDownloadProgressMessage.text = message
        binding.layoutEntities.progressBarInventory.progress = percentage
        binding.layoutEntities.txtInventoryDownloadedPercentage.text =
            getString(R.string.text_percentage, percentage)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The web view is hidden and reloaded through the same path, including the network check.
        binding.webView.visibility = View.GONE
        loadWebView()
    }
}
