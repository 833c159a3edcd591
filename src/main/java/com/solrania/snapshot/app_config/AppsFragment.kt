/*
 * Lets the user pick which app configuration to work in. onCreateView inflates the binding;
 * onActivityCreated sets a two-column grid, gets the view model, asks it to load the stored list
 * and rebuilds the adapter on every emission. The refresh menu item asks the view model to fetch
 * the list from the server again. Choosing an app stores its ids in shared preferences, then
 * either forwards a shared image to DeepLinkActivity or goes to the home activity. Both of those
 * paths finish the hosting activity.
 */
package com.solrania.snapshot.app_config

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.ActivityNavigator
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager

import com.solrania.snapshot.R
import com.solrania.snapshot.analytics.FirebaseAnalyticsUtil
import com.solrania.snapshot.authentication.viewmodel.LoginViewModel
import com.solrania.snapshot.data.DbAppConfig
import com.solrania.snapshot.databinding.AppsFragmentBinding
import com.solrania.snapshot.notification.DeepLinkActivity
import com.solrania.snapshot.view.BaseFragment

class AppsFragment : BaseFragment() {
    internal lateinit var binding: AppsFragmentBinding
    private lateinit var viewModel: AppsViewModel
    /**
     * Replaced by a new instance on each LiveData emission rather than updated in place.
     */
    internal lateinit var appsAdapter: AppsAdapter


    companion object {
        fun newInstance(): AppsFragment {
            return AppsFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu is not invoked, and the refresh item would not
        // appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.apps_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Other items fall through to the superclass. The refresh item also returns the superclass
        // result after starting the reload.
        if (item.itemId == R.id.menu_refresh) {
            val bundle = Bundle.EMPTY
            // The event carries only its name, because the bundle is empty.
            FirebaseAnalyticsUtil.logEvent("Refresh_Apps", bundle)
            viewModel.onRefreshClicked()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.apps_fragment, container,
                false)
        return binding.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // bindData reads this context for the grid layout manager. onAttach runs before
        // onActivityCreated, so the context is set in time.
        mContext = context
    }

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsUtil.setScreenEvent(activity, "App Selection")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view model is scoped to this fragment, so it survives configuration changes. Each
        // onActivityCreated still calls initialize, which reads the list from storage again.
        viewModel = ViewModelProviders.of(this).get(AppsViewModel::class.java)
        bindData()
        // Loading starts before the observer is added. LiveData hands its latest value to a new
        // observer, so a result that arrives early is not lost.
        viewModel.initialize()
        viewModel.observeApps()
                .observe(viewLifecycleOwner, Observer {
                    appsAdapter = AppsAdapter(it) { onAppClicked(it) }
                    binding.recyclerViewApps.adapter = appsAdapter
                })
    }


    private fun bindData() {
        val recyclerView = binding.recyclerViewApps
        val layoutManager = GridLayoutManager(mContext, 2)
        recyclerView.layoutManager = layoutManager
    }

    internal fun onAppClicked(config: DbAppConfig) {
        // The selection is saved before any navigation, so the next screen can read appId,
        // tenantId and appName.
        sharedPref.putString("appId", config.appId)
        sharedPref.putString("tenantId", config.tenantId)
        sharedPref.putString("appName", config.name)
        sharedPref.putBoolean("showAppsScreen", false)

        // Opened with a shared intent: forward shared images to the deep link screen
        if (arguments != null) {
            // The launching intent is expected under the argument key "data".
            val intent = arguments?.getParcelable<Intent>("data") as Intent
            if (intent != null) {
                val type = intent.getType()
                // Only image types are forwarded. For any other type nothing more happens, and
                // this screen stays open.
                if (type.startsWith("image/")) {
                    // Marks the shared intent before it is wrapped for DeepLinkActivity.
                    intent.putExtra("isAppSelected", true)
                    launchDeepLink(intent)
                }
            }

        } else {
            // Gets a LoginViewModel in this fragment's scope and starts its work request before
            // leaving.
            ViewModelProviders.of(this).get(LoginViewModel::class.java).triggerWorkRequest()
            sharedPref.putBoolean("logOutLocally", false)
            findNavController().navigate(R.id.action_appsFragment_to_homeActivity)
            // Finishing after the navigation removes the picker from the back stack, so Back does
            // not return to it.
            activity?.finish()
        }

    }

    private fun launchDeepLink(intent: Intent) {
        val intentnew = Intent(activity, DeepLinkActivity::class.java)
        // The shared intent travels nested inside the new one as EXTRA_INTENT.
        intentnew.putExtra(Intent.EXTRA_INTENT, intent)
        // An ad-hoc activity destination is built and navigated to directly, with no arguments,
        // options or extras.
        val navigator = ActivityNavigator(activity!!)
        val navDestination = navigator.createDestination().setIntent(intentnew)
        navigator.navigate(navDestination, null, null, null)
        activity?.finish()
    }

}
