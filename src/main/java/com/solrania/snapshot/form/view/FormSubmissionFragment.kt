/*
 * Shows a paged list of form submissions, fifty per request, fed by a FormSubmissionListViewModel
 * and held in a FormSubmissionListRecyclerViewAdapter. onActivityCreated resets the adapter and
 * paging state and then calls initViewModel, which attaches LiveData observers, requests the first
 * page and subscribes to RxBus events that patch single rows. Server responses go through
 * generateSvcRecyclerView, which builds or extends the adapter, while offline results replace the
 * adapter outright and turn scroll paging off. Applying or clearing a filter, changing the
 * admin-only submission type spinner, and refresh all reset paging, drop the adapter and request
 * the first page again. Tapping a row loads its schema and data, which are parsed with Gson and
 * handed to SnapAndLoadLib.
 */
package com.solrania.snapshot.form.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.solrania.snapnload.integration.Mode
import com.solrania.snapnload.integration.SnapAndLoadLib
import com.solrania.snapnload.model.FormViewModel
import com.solrania.snapnload.ocr.model.FormDataModel
import com.solrania.snapnload.ocr.model.FormSchemaModel
import com.solrania.snapshot.R
import com.solrania.snapshot.analytics.FirebaseAnalyticsUtil
import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.common.AppUtil
import com.solrania.snapshot.common.TimeUtils
import com.solrania.snapshot.form.model.FormSubmissionDataSchema
import com.solrania.snapshot.form.model.FormSubmissionListVO
import com.solrania.snapshot.form.view.adapter.FormSubmissionListRecyclerViewAdapter
import com.solrania.snapshot.form.view.adapter.PaginationScrollListener
import com.solrania.snapshot.form.viewmodel.FormSubmissionListViewModel
import com.solrania.snapshot.network.ErrorResponse
import com.solrania.snapshot.view.BaseFragment
import com.solrania.snapshot.view.FormFilterView
import com.solrania.snapshot.worker.RxBus
import com.solrania.snapshot.worker.RxEvent

import io.reactivex.disposables.CompositeDisposable

import kotlin.jvm.JvmStatic

import timber.log.Timber

/**
 * The fragment is passed to the adapter as its count and click callback and to the filter view as
 * its listener, so those views call back into the methods below directly.
 */
class FormSubmissionFragment : BaseFragment(),
        FormSubmissionListRecyclerViewAdapter.ItemCountAdapterInterface,
        FormFilterView.FilterListener,
        NestedScrollView.OnScrollChangeListener,
        FormSubmissionListRecyclerViewAdapter.ItemClickListener,
        FormMenuListener.FormChildMenuListener {

    private var mMainLayout: LinearLayout? = null
    /**
     * Cursor sent with unfiltered list requests. Only generateSvcRecyclerView sets it, from the
     * last item of each non-empty unfiltered response, or to null when that item's updatedOn is
     * empty.
     */
    private var lastUpdatedOn: String? = null
    private var mFilterImageView: ImageView? = null
    private var mFilterTextLayout: LinearLayout? = null
    private var mFilterView: FormFilterView? = null
    private var mFilterCardView: CardView? = null
    private lateinit var mFilterTextView: TextView
    private lateinit var mAdminFilterTextView : TextView
    private lateinit var mClearFilterView: ImageView
    /**
     * Null until a response creates an adapter; initAdapter sets it back to null so the next
     * response builds a fresh one.
     */
    private var mFormSubmissionRecyclerAdapter: FormSubmissionListRecyclerViewAdapter? = null
    private var mFormSubmissionRecyclerView: RecyclerView? = null
    private var mFormSubmissionCountTextView: TextView? = null
    private var mErrorLayout: RelativeLayout? = null
    private var mProgressBarScroll: ProgressBar? = null
    private lateinit var mViewModel: FormSubmissionListViewModel
    private var mCardFilterLayout: ScrollView? = null
    /**
     * Set by loadMoreItems when it asks for the next page and cleared when a list response
     * arrives; the scroll listener reads it through isLoading().
     */
    private var isLoading = false
    /**
     * Set by getMoreFormSubmissionList's page checks and by a null list response; the scroll
     * listener reads it through isLastPage().
     */
    private var isLastPage = false
    /**
     * True while the list shows offline results. loadMoreItems returns early then, so offline
     * lists are not paged.
     */
    private var isOfflineData = false
    /**
     * Index of the first page. Comparing currentPage with it decides whether a response starts the
     * list or extends it.
     */
    private var pageStart = 0
    private var currentPage: Int = pageStart
    /**
     * Total reported by observeFormSubmissionListTotalRecords. It stays 0 until reported and is
     * reset by initPagination.
     */
    private var totalRecords = 0
    /**
     * Tells generateSvcRecyclerView that the next non-empty response starts a new list, so it
     * replaces the adapter instead of appending. The first such response clears it.
     */
    private var isNewDataFetch = false
    /**
     * Filter key-value map from FormFilterView. While non-null, every request goes through
     * fetchFilterFormSubmissionList instead of the unfiltered fetch.
     */
    private var originalMap: MutableMap<String, String>? = null
    /**
     * Spinner position, sent as the submission type argument; initViewModel forces 1 for offline
     * users and non-admins.
     */
    private var selectedSubmissionType = 0
    /**
     * Read once from shared preferences when the fragment object is constructed.
     */
    private val appId: String = MyApplication.get().sharedPref.getString("appId")
    private lateinit var submissionSpinner: AppCompatSpinner
    private var syncMsgView: TextView? = null
    /**
     * Set by onRefreshClicked when it moves the spinner, so that the onItemSelected callback this
     * causes is skipped once.
     */
    private var isRefreshSelected = false
    private val busSubscriptions = CompositeDisposable()

    /**
     * Shared by the filter icon and the clear-filter icon, told apart by view id.
     */
    private val clickListener = View.OnClickListener { view ->
        when (view.id) {
            // The filter icon toggles the filter panel.
            R.id.img_filter -> if (mCardFilterLayout?.visibility == View.VISIBLE) {
                hideFilterView()
            } else {
                showFilterView()
            }
            R.id.img_clear_filter -> {
                originalMap = null
                cancelFilter()
            }
        }
    }

    /**
     * Besides attaching observers, this resets the adapter, picks the submission type, sends the
     * first request and renews the bus subscriptions, so callers reset pagination before calling
     * it.
     */
    private fun initViewModel() {
        // The key is the current time in milliseconds, so every call, including those from refresh
        // and filter clearing, gets a new view model instead of the one cached from an earlier
        // call, and all observers below attach to that new instance. Observers on the previous
        // instance are removed first.
        if (::mViewModel.isInitialized) removeViewModelObservers()
        mViewModel = ViewModelProviders.of(this).get(System.currentTimeMillis().toString(), FormSubmissionListViewModel::class.java)

        // A null list ends paging and shows the empty view. Any list clears isLoading and is
        // handled as unfiltered data, which can move lastUpdatedOn.
        mViewModel.observeFormSubmissionList().observe(this, Observer { listResponse ->
            isLoading = false
            isOfflineData = false
            if (listResponse != null) {
                generateSvcRecyclerView(listResponse, false)
            } else {
                isLastPage = true
                showErrorView()
            }
        })
        // The form opens only when the submission id, form data and form schema are all present;
        // any other value is ignored.
        mViewModel.observerFormSchemaData().observe(this, Observer { formSubmissionDataSchema ->
            if (formSubmissionDataSchema.formSubmissionId != null && formSubmissionDataSchema.formData != null && formSubmissionDataSchema.formSchema != null) {
                initializeSnapnload(formSubmissionDataSchema)
            }
        })

        // Empties whatever adapter exists; rows for the new request arrive through the observers.
        mFormSubmissionRecyclerAdapter?.clear()

        // Offline users and non-admins only get submission type 1
        if (!AppUtil.isNetworkAvailable(mContext) || !AppUtil.isAdmin(sharedPref.getString("rle"))) {
            selectedSubmissionType = 1
        }
        // Requests currentPage, which every caller has reset to pageStart before calling this
        // method; the result arrives through the observers.
        getMoreFormSubmissionList()
        mViewModel.observeToast.observe(this, Observer { message -> toast.showToastLong(getString(message)) })
        // Offline results replace the adapter and mark the list as offline, which stops
        // loadMoreItems.
        mViewModel.observeOfflineFormSubmissionListResponse().observe(this, Observer { formSubmissionList ->
            isOfflineData = true
            generateOfflineRecyclerView(formSubmissionList)
        })
        // Filtered lists are passed with isFilterApplied true, so they never change lastUpdatedOn.
        mViewModel.observeFilterFormSubmissionListResponse().observe(this, Observer { filteredData ->
            isOfflineData = false
            if (filteredData != null) {
                generateSvcRecyclerView(filteredData, true)
            } else {
                showErrorView()
            }
        })
        // Bus events are handled on the UI thread because they change the adapter. Each subscription
        // is also kept in busSubscriptions, so a later call and onDetach dispose all of them.
        disposeBusSubscriptions()
        // Finds the row by temporary id when the event has one, else by the submission's id, and
        // replaces it with a synced item built from the event. Rows not in the list (-1) are left
        // untouched.
        eventDisposable = RxBus.listen(RxEvent.EventFormSubmission::class.java)
                .subscribe { event ->
                    activity?.runOnUiThread {
                        if (mFormSubmissionRecyclerView != null && mFormSubmissionRecyclerAdapter != null) {
                            val formSubmissionData = event.formSubmissionData
                            val position = if (event.formSubmissionTempId != null) mFormSubmissionRecyclerAdapter?.getPosition(event.formSubmissionTempId) else mFormSubmissionRecyclerAdapter?.getPosition(formSubmissionData.id)
                            if (position == -1) {
                                return@runOnUiThread
                            }
                            val vo = FormSubmissionListVO()
                            vo.isSync = true
                            vo.appId = appId
                            vo.formId = formSubmissionData.formId
                            vo.formSchemaId = formSubmissionData.formSchemId
                            vo.formName = formSubmissionData.formName
                            vo.formSubmissionId = formSubmissionData.id
                            vo.formData = event.formSubmissionData.formSubmissionData
                            vo.entityId = formSubmissionData.entityId
                            vo.entityName = formSubmissionData.entityName
                            // Submission time is shown in the user's dateTimeFormat preference.
                            vo.submittedOn = TimeUtils.getFormattedDate(formSubmissionData.createdOn, sharedPref.getString("dateTimeFormat"))
                            vo.mediaPath = null
                            vo.createdBy = formSubmissionData.createdBy

                            mFormSubmissionRecyclerAdapter?.updateData(position!!, vo)

                        }
                    }
                }
        // Must follow each assignment. eventDisposable is reused for every subscription, so a
        // subscription is only tracked if it is stored here before the next one overwrites the
        // field.
        keepBusSubscription()
        // A refresh event runs the same reset and reload as the refresh menu action.
        eventDisposable = RxBus.listen(RxEvent.EventFormSubmissionRefresh::class.java)
                .subscribe {
                    activity?.runOnUiThread { onRefreshClicked() }
                }
        keepBusSubscription()

        // Error events are matched only by temporary id; without one the position is -1 and the
        // event is skipped. A matched row gets the event's error code and message and is set back
        // into the adapter.
        eventDisposable = RxBus.listen(RxEvent.EventFormSubmissionError::class.java)
                .subscribe { it ->
                    activity?.runOnUiThread {
                        if (mFormSubmissionRecyclerView != null && mFormSubmissionRecyclerAdapter != null) {
                            val position = if (it.formSubmissionTempId != null) mFormSubmissionRecyclerAdapter?.getPosition(it.formSubmissionTempId) else -1
                            if (position == -1) {
                                return@runOnUiThread
                            }
                            val formSubmissionListVO = mFormSubmissionRecyclerAdapter?.getFormSubmissionData(position!!)

                            if (formSubmissionListVO !=null) {
                                formSubmissionListVO?.errorCode = it.errorCode
                                formSubmissionListVO?.errorMessage = it.errorMessage
                                mFormSubmissionRecyclerAdapter?.updateData(position!!, formSubmissionListVO!!)
                            }
                        }
                    }
                }
        keepBusSubscription()

        mViewModel.observeFormLiveData().observe(this, androidx.lifecycle.Observer {
            mFilterView?.setFormTypeAdapter(it)
        })
        mViewModel.observeEntityLiveData().observe(this, androidx.lifecycle.Observer {
            mFilterView?.setEntityAdapter(it)
        })
        // The view model's loading flag shows or hides the modal progress dialog.
        mViewModel.observeProgressDialogLiveData().observe(this, Observer {
            Timber.i("observeProgressDialogLiveData")
            if (it) showDialog(getString(R.string.loading)) else hideDialog()
        })

        // Network failures go through showError, which can send the user to the login screen.
        mViewModel.observeNetworkError().observe(this, Observer {
            showError(it)
        })

        // This total drives the last-page checks in getMoreFormSubmissionList.
        mViewModel.observeFormSubmissionListTotalRecords().observe(this, Observer {
            totalRecords = it
        })
    }

    /**
     * Must list every LiveData observed in initViewModel. A stream left out keeps this fragment's
     * observer on the old view model, which stays stored under its own key.
     */
    private fun removeViewModelObservers() {
        mViewModel.observeFormSubmissionList().removeObservers(this)
        mViewModel.observerFormSchemaData().removeObservers(this)
        mViewModel.observeToast.removeObservers(this)
        mViewModel.observeOfflineFormSubmissionListResponse().removeObservers(this)
        mViewModel.observeFilterFormSubmissionListResponse().removeObservers(this)
        mViewModel.observeFormLiveData().removeObservers(this)
        mViewModel.observeEntityLiveData().removeObservers(this)
        mViewModel.observeProgressDialogLiveData().removeObservers(this)
        mViewModel.observeNetworkError().removeObservers(this)
        mViewModel.observeFormSubmissionListTotalRecords().removeObservers(this)
    }

    /**
     * Adds the current eventDisposable to the composite; it does nothing when none is set.
     */
    private fun keepBusSubscription() {
        eventDisposable?.let { busSubscriptions.add(it) }
    }

    /**
     * In RxJava, clear disposes every held subscription but leaves the composite able to take new
     * ones, which initViewModel relies on after each reset.
     */
    private fun disposeBusSubscriptions() {
        busSubscriptions.clear()
    }

    /**
     * Count text falls back to the no-filter string until a response sets a count.
     */
    private fun resetCountTextView() {
        mFormSubmissionCountTextView?.text = resources.getString(R.string.no_filter)
    }

    /**
     * Detaching the adapter makes createAdapter find none and build a new one on the next
     * response.
     */
    private fun initAdapter() {
        if (mFormSubmissionRecyclerAdapter != null) {
            mFormSubmissionRecyclerAdapter?.clear()
            mFormSubmissionRecyclerAdapter = null
            mFormSubmissionRecyclerView?.adapter = null
        }
    }

    /**
     * Returns paging to the first page with no known total, so the last-page checks cannot end the
     * next request.
     */
    private fun initPagination() {
        currentPage = pageStart
        totalRecords = 0
        isLoading = false
        isLastPage = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_form_submission_list,
                container, false)
        mCardFilterLayout = view.findViewById(R.id.card_filter_layout)
        mMainLayout = view.findViewById(R.id.main_layout)
        syncMsgView = view.findViewById(R.id.txt_sync_msg)
        submissionSpinner = view.findViewById(R.id.spn_submission_type)
        mFormSubmissionCountTextView = view.findViewById(R.id.submissionCountText) as TextView
        mFormSubmissionRecyclerView = view.findViewById(R.id.submissionRecyclerView) as RecyclerView

        // Needs mFormSubmissionRecyclerView already found; while it is still null, no layout
        // manager or scroll listener gets attached.
        addEndLessScroll()
        mProgressBarScroll = view.findViewById(R.id.progress_bar_on_scroll) as ProgressBar
        mFilterTextLayout = view.findViewById(R.id.filter_text_layout) as LinearLayout
        mErrorLayout = view.findViewById(R.id.layout_empty_message) as RelativeLayout
        mFilterTextView = view.findViewById(R.id.filter_text) as TextView
        mAdminFilterTextView = view.findViewById(R.id.admin_filter_text) as TextView
        renderFilterText(getString(R.string.no_filter))
        mFilterCardView = view.findViewById(R.id.card_filter) as CardView
        mFilterImageView = view.findViewById(R.id.img_filter) as ImageView
        mFilterView = view.findViewById(R.id.filter_view) as FormFilterView
        mClearFilterView = view.findViewById(R.id.img_clear_filter)
        mFilterImageView?.setOnClickListener(clickListener)
        mClearFilterView.setOnClickListener(clickListener)
        // Only admins see the submission type spinner; other users keep the type forced in
        // initViewModel.
        if (AppUtil.isAdmin(sharedPref.getString("rle"))) {
            submissionSpinner.visibility = View.VISIBLE
            initializeSpinner()
        } else submissionSpinner.visibility = View.GONE
        return view
    }

    /**
     * Admins and other users see the filter summary in different text views, so only one of them
     * is visible at a time.
     */
    private fun renderFilterText(text: String) {
        if (AppUtil.isAdmin(sharedPref.getString("rle"))) {
            mFilterTextView.visibility = View.GONE
            mAdminFilterTextView.visibility = View.VISIBLE
            mAdminFilterTextView.text = text
        } else {
            mFilterTextView.visibility = View.VISIBLE
            mAdminFilterTextView.visibility = View.GONE
            mFilterTextView.text = text
        }
    }

    /**
     * Closes the filter panel so it is not open when the user comes back.
     */
    override fun onPause() {
        super.onPause()
        mCardFilterLayout?.visibility = View.GONE
    }

    private fun initializeSpinner() {
        val adapterSpinner = resources.getStringArray(R.array.submission_type)
        val arrayAdapter = ArrayAdapter(mContext, android.R.layout.simple_spinner_item, adapterSpinner)
        arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown)
        submissionSpinner.adapter = arrayAdapter
        // Offline, the default is position 1, the same type initViewModel forces when offline.
        // setSelection is called with animate false.
        if (!AppUtil.isNetworkAvailable(mContext)) {
            submissionSpinner.setSelection(1, false)
        } else {
            submissionSpinner.setSelection(0, false)
        }
        submissionSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // A user choice resets paging and the adapter and fetches the first page of the chosen
            // type, filtered if a filter map is set.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Ignore the selection made programmatically by a refresh
                if (isRefreshSelected) {
                    isRefreshSelected = false
                    return
                }

                syncMsgView?.visibility = View.GONE
                resetCountTextView()
                initPagination()
                initAdapter()
                selectedSubmissionType = position
                isNewDataFetch = true
                if (originalMap != null) {
                    mViewModel.fetchFilterFormSubmissionList(appId, currentPage, 50, selectedSubmissionType, originalMap)
                } else {
                    mViewModel.fetchFormSubmissionList(appId, selectedSubmissionType, currentPage, 50, lastUpdatedOn)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    /**
     * Filtering needs the server, so offline users get a toast instead of the panel.
     */
    private fun showFilterView() {
        if (!AppUtil.isNetworkAvailable(mContext)) {
            toast.showToastLong(getString(R.string.operation_requires_network))
        } else {
            mCardFilterLayout?.visibility = View.VISIBLE
            syncMsgView?.visibility = View.GONE

        }
    }

    /**
     * Hides the filter panel and shows the main list layout.
     */
    private fun hideFilterView() {
        mCardFilterLayout?.visibility = View.GONE
        mMainLayout?.visibility = View.VISIBLE
    }

    private fun showOnScrollProgress() {
        mProgressBarScroll?.visibility = View.VISIBLE
    }

    private fun hideOnScrollProgress() {
        mProgressBarScroll?.visibility = View.GONE
    }

    /**
     * Paging hooks read the fragment's flags directly, so the listener always sees the latest
     * isLoading and isLastPage.
     */
    private fun addEndLessScroll() {
        val layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        mFormSubmissionRecyclerView?.layoutManager = layoutManager
        mFormSubmissionRecyclerView?.addOnScrollListener(object : PaginationScrollListener(layoutManager) {
            override fun isLastPage(): Boolean {
                return isLastPage
            }

            override fun isLoading(): Boolean {
                return isLoading
            }

            // Offline lists are complete, so no further page is requested. Otherwise isLoading
            // stays true until a response clears it.
            override fun loadMoreItems() {
                if (isOfflineData) {
                    return
                }
                isLoading = true
                currentPage++
                getMoreFormSubmissionList()
            }
        })
    }

    /**
     * The bottom is reached when scrollY equals the child's height minus the container's: 2400 px
     * of content in an 1800 px view reaches it at 600. Only isLastPage is checked before the next
     * page is requested.
     */
    override fun onScrollChange(v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        if (v != null) {
            val view = v.getChildAt(0)
            val diff = view.measuredHeight - v.measuredHeight
            if (scrollY == diff) {
                if (isLastPage) return
                showOnScrollProgress()
                currentPage++
                getMoreFormSubmissionList()
            }
        }
    }

    /**
     * A short page after the first means the data has run out. With 30 records on page 1 this
     * returns true; on page 0 it is always false, so the first page is always fetched.
     */
    private fun isLastPageReached(totalElements: Int, currentPage: Int): Boolean {
        return currentPage > pageStart && totalElements > 0 && totalElements < 50
    }

    /**
     * Decides whether the next page may be fetched, updating isLastPage on the way, and then sends
     * the filtered or unfiltered request.
     */
    private fun getMoreFormSubmissionList() {
        if (isLastPageReached(totalRecords, currentPage)) {
            isLastPage = true
            return
        } else {
            isLastPage = false
        }

        // For type 1 only the short-page check applies. Other types also stop once the pages
        // already requested cover totalRecords: with 120 records, page 1 gives 50 < 120 and page 2
        // gives 100 < 120, so both are fetched, while page 3 gives 150 ≥ 120 and stops. A total
        // still at 0 stops every page after the first.
        if (selectedSubmissionType == 1) {
            if (isLastPageReached(totalRecords, currentPage)) {
                isLastPage = true
                return
            } else {
                isLastPage = false
            }
        } else {
            if (currentPage > pageStart && (currentPage * 50) >= totalRecords) {
                isLastPage = true
                return
            } else {
                isLastPage = false
            }
        }

        // The first page always starts a new list, so its response replaces the adapter.
        if (currentPage == pageStart) {
            isNewDataFetch = true
        }

        if (originalMap != null) {
            mViewModel.fetchFilterFormSubmissionList(appId, currentPage, 50, selectedSubmissionType, originalMap)
        } else {
            mViewModel.fetchFormSubmissionList(appId, selectedSubmissionType, currentPage, 50, lastUpdatedOn)
        }
    }

    /**
     * Shows the count followed by the count label string, such as "50" and the label.
     */
    override fun setItemCount(itemCount: Int) {
        val svcItemCount = "$itemCount ${resources.getString(R.string.form_subimission_count)}"
        mFormSubmissionCountTextView?.text = svcItemCount
    }

    /**
     * Hides the list and count and shows the empty-message layout.
     */
    private fun showErrorView() {
        mFormSubmissionRecyclerView?.visibility = View.GONE
        mFormSubmissionCountTextView?.visibility = View.GONE
        mErrorLayout?.visibility = View.VISIBLE

    }

    /**
     * Reverses showErrorView; each non-empty path calls it before drawing rows.
     */
    private fun hideErrorView() {
        mFormSubmissionRecyclerView?.visibility = View.VISIBLE
        mFormSubmissionCountTextView?.visibility = View.VISIBLE
        mErrorLayout?.visibility = View.GONE

    }

    /**
     * 401 sends the user to login and 400 shows a fixed resubmit message. Other codes show the
     * server's message when it is non-empty, otherwise the mapped string resource.
     */
    override fun showError(it: ErrorResponse) {
        if (401 == it.responseCode) {
            navigateToLoginScreen()
        } else if (it.responseCode == 400) {
            toast.showToastLong(mContext.getString(R.string.system_error_server_resubmit))
        } else {
            if (it.apiErrorMessage != null && it.apiErrorMessage!!.isNotEmpty()) {
                toast.showToastLong(it.apiErrorMessage!!)
            } else {
                toast.showToastLong(getString(it.errorResourceId))
            }
        }
    }

    /**
     * With isNewData the adapter is always replaced. Otherwise it creates one if none is attached,
     * or appends to the existing one; an empty list shows the empty view in both of those cases.
     */
    private fun createAdapter(listResponse: List<FormSubmissionListVO>, isNewData: Boolean) {
        if (isNewData) {
            mFormSubmissionRecyclerAdapter = FormSubmissionListRecyclerViewAdapter(listResponse, this, this)
            mFormSubmissionRecyclerView?.adapter = mFormSubmissionRecyclerAdapter
            return
        }
        if (mFormSubmissionRecyclerAdapter == null || mFormSubmissionRecyclerView?.adapter == null) {
            if (listResponse.size < 1) {
                showErrorView()
                return
            }
            mFormSubmissionRecyclerAdapter = FormSubmissionListRecyclerViewAdapter(listResponse, this, this)
            mFormSubmissionRecyclerView?.adapter = mFormSubmissionRecyclerAdapter
        } else {
            if (listResponse.isNotEmpty()) {
                // The count is set before addData, so it adds the new rows to the rows already
                // shown: 50 shown plus 50 new gives 100.
                setItemCount(listResponse.size + mFormSubmissionRecyclerView!!.adapter!!.itemCount)
                mFormSubmissionRecyclerAdapter?.addData(listResponse)
            } else {

                showErrorView()
            }
        }
    }

    /**
     * Handles server lists, both filtered and unfiltered. An empty list on a later page only hides
     * the progress and empty views and leaves the rows as they are.
     */
    private fun generateSvcRecyclerView(listResponse: List<FormSubmissionListVO>, isFilterApplied: Boolean) {

        hideOnScrollProgress()

        if (listResponse.isNotEmpty() && !isFilterApplied) {
            // The next unfiltered cursor comes from the last row's updatedOn.
            // TimeUtils.addOneSecondExtra moves it on, and it is converted from the ISO UTC
            // pattern into the weekday-month-day pattern with a GMT offset.
            lastUpdatedOn = if (listResponse[listResponse.size - 1].updatedOn.isEmpty()) null else {
                val s = TimeUtils.addOneSecondExtra(listResponse[listResponse.size - 1].updatedOn, "yyyy-MM-dd'T'HH:mm:ss'Z'")
                TimeUtils.getFormattedDate(s, "yyyy-MM-dd'T'HH:mm:ss'Z'", "EEE MMM dd yyyy HH:mm:ss 'GMT'Z")
            }
        }
        // An empty first response means nothing matches, so the empty view is shown.
        if (listResponse.isEmpty() && isNewDataFetch) {

            showErrorView()
            return
        }
        hideErrorView()
        // The first non-empty response of a new fetch replaces the adapter and clears the flag, so
        // later pages append.
        if (listResponse.isNotEmpty() && isNewDataFetch) {
            isNewDataFetch = false
            setItemCount(listResponse.size)
            mFormSubmissionRecyclerView?.visibility = View.VISIBLE
            createAdapter(listResponse, true)
        } else if (listResponse.isNotEmpty() && currentPage == pageStart) {
            setItemCount(listResponse.size)
            mFormSubmissionRecyclerView?.visibility = View.VISIBLE
            createAdapter(listResponse, false)
        } else if (listResponse.isNotEmpty() && currentPage > pageStart) {
            isLoading = false
            mFormSubmissionRecyclerAdapter?.addData(listResponse)
        }
    }

    /**
     * The result arrives through the schema observer in initViewModel, which opens the form.
     */
    override fun onItemClick(formSubmissionListVO: FormSubmissionListVO) {
        mViewModel.fetchFormSchemaDataDetails(formSubmissionListVO)
    }

    /**
     * Opens the submission in SnapAndLoadLib in its without-OCR mode, using the view model's
     * repository and the app's file provider authority.
     */
    private fun initializeSnapnload(formSubmissionDataSchema: FormSubmissionDataSchema) {
        val model = generateFormViewModel(formSubmissionDataSchema)
        SnapAndLoadLib.init(activity, mViewModel.snapnloadDataRepository, model,
                "com.solrania.snapshot.fileprovider", null, Mode.WITHOUT_OCR, 2020)
    }

    /**
     * Gson parses the formData and formSchema JSON strings; malformed JSON makes Gson throw, so
     * the form does not open.
     */
    private fun generateFormViewModel(formSubmissionDataSchema: FormSubmissionDataSchema): FormViewModel {
        val formDataModel: FormDataModel = Gson().fromJson(formSubmissionDataSchema.formData, FormDataModel::class.java)
        val formSchemaModel: FormSchemaModel = Gson().fromJson(formSubmissionDataSchema.formSchema, FormSchemaModel::class.java)
        return FormViewModel(formSubmissionDataSchema.formName, formSchemaModel, formDataModel, formSubmissionDataSchema.mediaIds,
                formSubmissionDataSchema.formSubmissionId, formSubmissionDataSchema.minProof, formSubmissionDataSchema.maxProof, formSubmissionDataSchema.createdBy, formSubmissionDataSchema.createdOn,
                formSubmissionDataSchema.formDataSubmissionStatus, formSubmissionDataSchema.errorCode, formSubmissionDataSchema.errorMessage,
                formSubmissionDataSchema.proofErrorMessage)
    }

    /**
     * Offline lists arrive whole, so the adapter is rebuilt from the full list instead of paged.
     */
    private fun generateOfflineRecyclerView(formSubmissionList: List<FormSubmissionListVO>) {

        if (formSubmissionList.isEmpty()) {

            showErrorView()
            return
        }
        hideErrorView()
        setItemCount(formSubmissionList.size)
        mFormSubmissionRecyclerView?.visibility = View.VISIBLE
        mFormSubmissionRecyclerAdapter = FormSubmissionListRecyclerViewAdapter(formSubmissionList, this, this)
        mFormSubmissionRecyclerView?.adapter = mFormSubmissionRecyclerAdapter
    }

    companion object {
        @JvmStatic
        fun newInstance() = FormSubmissionFragment()
    }

    /**
     * Form type suggestions are requested on every search string, with no minimum length.
     */
    override fun onFormTypeSearch(searchString: String) {
        mViewModel.fetchFormTypeAutoCompleteResult(appId, searchString)
    }

    /**
     * Entity suggestions are requested only from three characters on.
     */
    override fun onEntitySearch(searchString: String) {
        if (searchString.length>2) {
            mViewModel.fetchEntityAutoCompleteResult(appId, searchString)
        }
    }

    /**
     * Only closes the panel; the current filter map and rows stay.
     */
    override fun onCancelFilter() {
        hideFilterView()
    }

    /**
     * Clears the filter view's inputs only; the fragment's filter state is unchanged.
     */
    override fun onResetFilter() {
        mFilterView?.resetFilter()
    }

    /**
     * An empty summary counts as clearing the filter. Otherwise the summary and clear icon are
     * shown, paging is reset and the first filtered page is requested with the current submission
     * type.
     */
    override fun onApplyFilter(appliedFilterText: String, searchKeyValueMap: MutableMap<String, String>) {
        hideFilterView()
        if (appliedFilterText.isNotEmpty()) {
            renderFilterText(appliedFilterText)
            mClearFilterView.visibility = View.VISIBLE
        } else {
            originalMap = null
            cancelFilter()
            return
        }
        currentPage = pageStart
        originalMap = searchKeyValueMap
        originalMap ?: return
        initPagination()

        isNewDataFetch = true
        mViewModel.fetchFilterFormSubmissionList(appId, currentPage, 50, selectedSubmissionType, originalMap!!)


    }

    /**
     * Keeps the context used for network checks, toasts and the spinner adapter.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsUtil.setScreenEvent(activity, "Form Submission")

    }

    /**
     * Adapter and paging are reset before initViewModel because initViewModel sends the first
     * request with currentPage.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initAdapter()
        initPagination()
        resetCountTextView()
        initViewModel()
        onResetFilter()
        mFilterView?.setListener(this)
    }

    /**
     * eventDisposable is also held in the composite, so it is usually already disposed here; the
     * isDisposed check covers that.
     */
    override fun onDetach() {
        disposeBusSubscriptions()
        eventDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        super.onDetach()
    }

    interface OnListFragmentInteractionListener {
        fun onListFragmentInteraction(item: Any?, holder: View?)
    }

    /**
     * Drops any filter, resets paging, the filter view and the adapter, and reloads through a new
     * view model.
     */
    override fun onRefreshClicked() {
        syncMsgView?.visibility = View.GONE
        originalMap = null
        resetCountTextView()
        initPagination()
        hideFilterView()
        onResetFilter()
        initAdapter()
        // An admin viewing type 1 is moved back to type 0. The skip flag is set only when the
        // spinner position actually changes, since only a change makes the spinner call
        // onItemSelected; a flag left set would swallow the user's next choice.
        if (AppUtil.isAdmin(sharedPref.getString("rle")) && selectedSubmissionType == 1) {
            isRefreshSelected = submissionSpinner.selectedItemPosition != 0
            selectedSubmissionType = 0
            submissionSpinner.setSelection(0, false)
        }
        initViewModel()
        mClearFilterView.visibility = View.GONE
        renderFilterText(getString(R.string.no_filter))
    }

    /**
     * Same reset as onRefreshClicked but keeps the chosen submission type.
     */
    private fun cancelFilter() {
        syncMsgView?.visibility = View.GONE
        originalMap = null
        resetCountTextView()
        initPagination()
        hideFilterView()
        onResetFilter()
        initAdapter()
        initViewModel()
        mClearFilterView.visibility = View.GONE
        renderFilterText(getString(R.string.no_filter))
    }

    /**
     * Hands this fragment to the parent menu as its child listener.
     */
    fun setParentMenuListener(): FormMenuListener.FormChildMenuListener {
        return this
    }

}
