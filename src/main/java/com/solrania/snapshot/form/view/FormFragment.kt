/*
 * Shows two tabs, forms and form submissions, as child fragments in a ViewPager kept in step with
 * a TabLayout in both directions. The "isFromDataProof" flag set by newInstance is read in
 * onCreate, and onActivityCreated then opens the submission tab instead of the forms tab. The
 * toolbar reload action is passed to the refresh listener of the child that matches the current
 * page. Those listeners are captured by FormsTabAdapter when it creates or restores each child, so
 * a reload works only after the pager has built that tab's fragment.
 */
package com.solrania.snapshot.form.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.solrania.snapshot.R
import com.solrania.snapshot.analytics.FirebaseAnalyticsUtil
import com.solrania.snapshot.form.FormViewModel
import com.solrania.snapshot.view.BaseFragment

class FormFragment: BaseFragment(){
    // Tab positions in the view pager
    private val FORM_SUBMISSION_LIST_FRAGMENT = 1
    private var FORM_LIST_FRAGMENT = 0

    /**
     * Read from the arguments in onCreate; when it is true, the pager opens on the submission tab.
     */
    private var isFromDataProof = false
    private lateinit var formViewModel: FormViewModel
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager? = null
    private lateinit var adapter: FormsTabAdapter
    /**
     * Assigned by the adapter for the submission child; loadMenuListener calls it for any page
     * other than FORM_LIST_FRAGMENT.
     */
    private lateinit var childFormSubmissionMenuListener: FormMenuListener.FormChildMenuListener
    private lateinit var childFormListMenuListener: FormMenuListener.FormChildMenuListener

    companion object {
        @JvmStatic
        fun newInstance(isFromDataProof: Boolean): FormFragment {
            val fragment = FormFragment()
            val bundle = Bundle()
            bundle.putBoolean("isFromDataProof", isFromDataProof)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the host does not send onCreateOptionsMenu or onOptionsItemSelected to
        // this fragment.
        setHasOptionsMenu(true)
        arguments?.let {
            isFromDataProof = it.getBoolean("isFromDataProof")
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Removes items the activity or other fragments added, so only toolbar_menu's items show,
        // including the reload action handled below.
        menu.clear()
        inflater.inflate(R.menu.toolbar_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // ViewModelProviders.of(this) scopes the ViewModel to this fragment rather than to its
        // activity.
        formViewModel =
            ViewModelProviders.of(this).get(FormViewModel::class.java)
        val view = inflater.inflate(R.layout.fragment_form, container, false)
        tabLayout = view.findViewById(R.id.formTabLayout)
        viewPager = view.findViewById(R.id.formViewPager)

        // Tabs are added in the same order as the position constants (forms at 0, submissions at
        // 1); the adapter takes its page count from tabCount, which gives two pages.
        tabLayout!!.addTab(tabLayout!!.newTab().setText(resources.getString(R.string.form_tab_forms)))
        tabLayout!!.addTab(tabLayout!!.newTab().setText(resources.getString(R.string.form_tab_submission)))

        // childFragmentManager makes the pages children of this fragment, so they are saved and
        // restored along with it.
        adapter = FormsTabAdapter(childFragmentManager, tabLayout!!.tabCount)
        viewPager!!.adapter = adapter
        // This handles the pager-to-tab direction, where a swipe selects the matching tab; the
        // listener below handles the tab-to-pager direction.
        viewPager!!.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // Tab positions map one-to-one onto pager pages because both use the same order.
                viewPager!!.currentItem = tab.position
            }
        })
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        //Start on the submission list when opened from data proof
        if (isFromDataProof) {
            // This runs after onCreateView has built the pager, so viewPager is set here; page 1
            // shows the submission list.
            viewPager?.currentItem = FORM_SUBMISSION_LIST_FRAGMENT
        }


    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen from another screen logs it again.
        FirebaseAnalyticsUtil.setScreenEvent(
            activity,
            "Form Detail"
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.action_reload->{
                // The pager's current page chooses which child refreshes; if the view has not been
                // created, the position is null and nothing happens.
                loadMenuListener(viewPager?.currentItem)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /*
    *For form refresh, triggered from onOptionsItemSelected, the menuListener associated with the child-fragment
    *(whose transaction is initiated currently by the viewpager), calls the onRefreshClicked function */
    private fun loadMenuListener(position: Int?){
        // Position 0 refreshes the form list; any other position, for example 1, refreshes the
        // submissions.
        position?.let {
            if (position == FORM_LIST_FRAGMENT) {
                childFormListMenuListener.onRefreshClicked()
            } else {
                childFormSubmissionMenuListener.onRefreshClicked()
            }
        }

    }
    /**
     * totalTabs fixes getCount; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page
     * is resumed, and the other page stays started.
     */
    private inner class FormsTabAdapter(fm: FragmentManager, internal var totalTabs: Int) :
        FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            return if (position == FORM_LIST_FRAGMENT) {
                // The host's own arguments bundle, which holds the isFromDataProof flag, is passed
                // on to the form list child.
                val formListFragment = FormListFragment.newInstance(arguments)
                // Listeners are captured here and in instantiateItem, so reload targets whichever
                // child the adapter most recently created or restored for that tab.
                childFormListMenuListener = formListFragment.setParentMenuListener()
                formListFragment

            } else {
                val formSubmissionFragment = FormSubmissionFragment.newInstance()
                childFormSubmissionMenuListener = formSubmissionFragment.setParentMenuListener()
                formSubmissionFragment
            }
        }

        /**
         * After state is restored, super can return a fragment the FragmentManager brought back
         * without calling getItem, so the listener fields are captured again here; otherwise they
         * would stay unassigned for restored pages.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position)
            if (fragment is FormListFragment) {
                childFormListMenuListener = fragment.setParentMenuListener()
            } else if (fragment is FormSubmissionFragment) {
                childFormSubmissionMenuListener = fragment.setParentMenuListener()
            }
            return fragment
        }

        override fun getCount(): Int {
            return totalTabs
        }
    }
}
