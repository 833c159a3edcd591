/*
 * Shows a two-tab ViewPager whose pages are TaskFragments (page 0 all tasks, page 1 my tasks),
 * plus a refresh action in the options menu. Whenever the adapter creates or restores a page, it
 * stores the child listener that the TaskFragment returns, so refresh taps can reach both pages. A
 * tap on the refresh action refreshes both pages, while a long press refreshes only the my-tasks
 * page. The fragment itself is the parent listener that shows or hides that menu item. An
 * "isMyTasks" argument opens the second tab once and is then removed.
 */
package com.solrania.snapshot.task.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.solrania.snapshot.R
import com.solrania.snapshot.analytics.FirebaseAnalyticsUtil
import com.solrania.snapshot.task.viewmodel.TaskTabViewModel
import com.solrania.snapshot.view.BaseFragment

class TaskTabFragment : BaseFragment(), TaskListener.TaskParentViewListener {

    private lateinit var viewModel: TaskTabViewModel

    /**
     * Stays null until onCreateOptionsMenu runs, so show and hide calls made before then are
     * ignored by the safe call.
     */
    private var refreshMenuItem: MenuItem? = null

    override fun showRefreshIcon() {
        refreshMenuItem?.isVisible = true
    }

    override fun hideRefreshIcon() {
        refreshMenuItem?.isVisible = false
    }

    /**
     * Assigned in TaskTabAdapter.getItem and instantiateItem, so the refresh action view needs
     * both pages created or restored before it is used.
     */
    private lateinit var allTaskChildViewListener: TaskListener.TaskChildViewListener
    private lateinit var myTaskChildViewListener: TaskListener.TaskChildViewListener

    companion object {
        fun newInstance(): TaskTabFragment {
            return TaskTabFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called, so the refresh item and its click
        // wiring would not exist.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.task_tab_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val viewPager = view.findViewById<ViewPager>(R.id.view_pager)
        val tabLayout = view.findViewById<TabLayout>(R.id.tab_layout)
        // The child fragment manager nests the pages in this fragment so they are saved and
        // restored with it; mContext is already set because onAttach runs before onViewCreated.
        val adapter = TaskTabAdapter(childFragmentManager, mContext)
        viewPager.adapter = adapter
        // Open the "My Tasks" tab once when requested by the caller
        if(arguments != null && arguments?.getBoolean("isMyTasks") == true){
            // Moves one page to the right, from page 0 to page 1.
            viewPager.arrowScroll(View.FOCUS_RIGHT)
            // Dropping the key means a later view recreation on this same instance stays on the
            // default first page.
            arguments?.remove("isMyTasks")
        }
        // Called after the adapter is set, so tabs are built from getCount and getPageTitle.
        tabLayout.setupWithViewPager(viewPager)
    }

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsUtil.setScreenEvent(activity, "Admin Task Listing")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so the same instance is returned while the fragment stays
        // alive, including across configuration changes.
        viewModel = ViewModelProviders.of(this).get(TaskTabViewModel::class.java)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context
    }



    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.task_menu, menu)
        refreshMenuItem = menu.findItem(R.id.menu_refresh)
        // With a custom action view, clicks go to the listeners set below rather than to
        // onOptionsItemSelected.
        val imageButton = ImageButton(mContext)
        imageButton.setImageResource(R.drawable.ic_refresh_white)
        // Clearing the background leaves only the icon visible on the toolbar.
        imageButton.background = null
        refreshMenuItem?.setActionView(imageButton)
        refreshMenuItem?.actionView?.setOnLongClickListener {
            // Returning true consumes the long press, so the click listener does not also fire.
            myTaskChildViewListener.onLongRefreshClicked()
            true
        }

        refreshMenuItem?.actionView?.setOnClickListener {
            // The event is logged with no parameters.
            val bundle = Bundle.EMPTY
            FirebaseAnalyticsUtil.logEvent("Refresh_Task", bundle)
            // Both pages refresh on every tap, whichever tab is visible.
            allTaskChildViewListener.onRefreshClicked()
            myTaskChildViewListener.onRefreshClicked()
        }
    }

    /**
     * With this behavior only the visible page reaches RESUMED, and the other pages stop at
     * STARTED.
     */
    inner class TaskTabAdapter(fm : FragmentManager, private val context: Context) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)  {
        override fun getPageTitle(position: Int): CharSequence? {
            // Any position other than 0 gets the my-tasks title, which with a count of 2 means
            // only position 1.
            return if (position == 0)
                context.getString(R.string.all_tasks)
            else
                context.getString(R.string.my_tasks)
        }

        override fun getItem(position: Int): Fragment {
            return if(position == 0) {
                // The flag is false for the all-tasks page and true for the my-tasks page.
                val taskFragment = TaskFragment.newInstance(false)
                allTaskChildViewListener = taskFragment.setTaskParentViewListener()
                taskFragment
            }else{
                val taskFragment = TaskFragment.newInstance(true)
                myTaskChildViewListener = taskFragment.setTaskParentViewListener()
                taskFragment
            }
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Pages restored after a recreation come back here without getItem, so their
            // listeners are taken here too.
            val fragment = super.instantiateItem(container, position)
            // super returns Any, so the type check is needed before calling
            // setTaskParentViewListener.
            if (fragment is TaskFragment) {
                if (position == 0) allTaskChildViewListener = fragment.setTaskParentViewListener()
                else myTaskChildViewListener = fragment.setTaskParentViewListener()
            }
            return fragment
        }

        override fun getCount(): Int {
            // Fixed at two, matching the two positions handled in getItem and getPageTitle.
            return 2
        }
    }
}
