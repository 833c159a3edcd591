/*
 * A custom ConstraintLayout that collects task filter criteria (a date range, a store entity, a
 * resource user, a plan and a status), checks them, and reports them to a TaskFilterListener as a
 * string map. Each of the three constructors inflates the same layout and wires the same buttons,
 * date pickers and three debounced search streams that query the server and refill the
 * autocomplete adapters. Picking a suggestion stores the chosen object in a selected field. A
 * NullWatcher drops that object when its text is cleared, and validation requires the text to
 * still match the chosen item's name. setListener must be called before any button press or search
 * error, and saveFilterState and restoreFilterState copy the form and its selections out and back
 * in.
 */
package com.solrania.snapshot.task.view

import android.app.DatePickerDialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.databinding.DataBindingUtil
import com.solrania.snapshot.R
import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.common.AppUtil
import com.solrania.snapshot.common.TimeUtils
import com.solrania.snapshot.common.getRxSearchObservable
import com.solrania.snapshot.common.hideKeyboard
import com.solrania.snapshot.common.model.EntityListResponse
import com.solrania.snapshot.common.model.EntityResponse
import com.solrania.snapshot.databinding.ViewTaskFilterBinding
import com.solrania.snapshot.network.ErrorResponse
import com.solrania.snapshot.network.NetworkErrorUtil
import com.solrania.snapshot.network.RestAPIService
import com.solrania.snapshot.repository.SharedPref
import com.solrania.snapshot.task.adapter.PlanAdapter
import com.solrania.snapshot.task.adapter.StoreAdapter
import com.solrania.snapshot.task.adapter.TaskStatusAdapter
import com.solrania.snapshot.task.adapter.UserAdapter
import com.solrania.snapshot.task.model.PlanResponse
import com.solrania.snapshot.task.model.TaskFilterState
import com.solrania.snapshot.task.model.UserRequest
import com.solrania.snapshot.task.model.UserResponse
import com.solrania.snapshot.task.model.UserSearchResponse
import com.solrania.snapshot.view.AppToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.net.HttpURLConnection
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit
import retrofit2.Retrofit
import timber.log.Timber

class TaskFilterView : ConstraintLayout {

    /**
     * Recreated on every tap of its date field, so each dialog uses the date format stored at that
     * moment.
     */
    private lateinit var toDateDtPickerDialog: DatePickerDialog
    private lateinit var fromDateDtPickerDialog: DatePickerDialog
    /**
     * Holds the last snapshot built by saveFilterState, which also returns it to the caller.
     */
    private var taskFilterState: TaskFilterState? = null
    /**
     * Owns the three search subscriptions created in the constructors and is disposed when the
     * view leaves the window.
     */
    private val compositeDisposable = CompositeDisposable()

    private val sharedPref: SharedPref
    private val mapiRetrofit: Retrofit
    private val baseRetrofit: Retrofit
    /**
     * Plan searches go through this instance, while store and user searches go through
     * mapiRetrofit.
     */
    private val snapshotRetroifit: Retrofit
    private val toast:AppToast

    /**
     * Set by setListener. Because it is lateinit, a button press or a failed search before that
     * call throws UninitializedPropertyAccessException.
     */
    private lateinit var taskFilterListener: TaskFilterListener
    private val binding: ViewTaskFilterBinding
    /**
     * Initial backing list for storeAdapter; later search results reach the adapter through
     * updateData.
     */
    private val entityList: MutableList<EntityResponse> = arrayListOf()
    private val userList: MutableList<UserResponse> = arrayListOf()
    private val planList = arrayListOf<PlanResponse>()
    /**
     * The suggestion last picked in the entity field, or null. Its kid becomes entityId in the
     * filter map, and its name is what isValidEntity compares with the field text.
     */
    private var selectedEntity: EntityResponse? = null
    private var selectedUser: UserResponse? = null
    private var selectedPlan: PlanResponse? = null

    private lateinit var storeAdapter: StoreAdapter
    private lateinit var userAdapter: UserAdapter
    private lateinit var planAdapter: PlanAdapter

    /**
     * Kotlin runs this block after the superclass constructor and before any secondary constructor
     * body, so the shared services are ready when the listeners below are registered.
     */
    init {
        sharedPref = MyApplication.get().sharedPref
        mapiRetrofit = MyApplication.get().mapiRetrofit
        baseRetrofit= MyApplication.get().retrofit
        snapshotRetroifit=MyApplication.get().snapshotRetrofit
        toast=MyApplication.get().toast
    }

    constructor(context: Context) : super(context) {
        // Inflated with attachToRoot false and then added by hand, so binding.root becomes this
        // layout's child.
        binding = DataBindingUtil.inflate(
                LayoutInflater.from(context), R.layout.view_task_filter, this, false
        )
        // The set is cloned from this layout after the child is added so that it includes the
        // child, then match records edge-to-edge constraints for it.
        val constraintSet = ConstraintSet()
        addView(binding.root)
        constraintSet.clone(this)
        match(constraintSet, binding.root, this)
        binding.btnCancel.setOnClickListener {
            binding.autoCompletePlan.hideKeyboard()
            taskFilterListener.onCancelFilter()
        }
        // Checks run in order. Network comes first, giving a toast and no further work when
        // offline. Validation comes next; if anything fails, the error labels stay visible and the
        // listener is not called.
        binding.btnDone.setOnClickListener {
            if (!AppUtil.isNetworkAvailable(context)) {
                toast.showToastLong(context.getString(R.string.operation_requires_network))
                return@setOnClickListener
            }
            if (isValid()) {
                val filterMap = getFilterMap()
                binding.autoCompletePlan.hideKeyboard()
                taskFilterListener.onApplyFilter(filterMap)
            }
        }
        // Only notifies the listener; the fields are cleared by resetFilter, which the caller
        // decides whether to invoke.
        binding.btnReset.setOnClickListener { taskFilterListener.onResetFilter() }

        // Builds a fresh picker for the from-date field on each tap, reading the "dateFormat"
        // preference each time.
        binding.tietFromDate.setOnClickListener {
            fromDateDtPickerDialog = TimeUtils.getDatePicker(
                    context,
                    binding.tietFromDate,
                    SimpleDateFormat(sharedPref.getString("dateFormat"), Locale.getDefault())
            )
            fromDateDtPickerDialog.show()
        }
        // Same as the from-date picker, but bound to the to-date field.
        binding.tietToDate.setOnClickListener {
            toDateDtPickerDialog = TimeUtils.getDatePicker(
                    context,
                    binding.tietToDate,
                    SimpleDateFormat(sharedPref.getString("dateFormat"), Locale.getDefault())
            )
            toDateDtPickerDialog.show()
        }
        // These three calls create the adapters and search subscriptions. The NullWatchers after
        // them clear a selection whenever its field is emptied.
        setEntityAutoCompleteAction()
        setUserAutoCompleteAction()
        setPlanAutoCompleteAction()
        binding.autoCompletePlan.addTextChangedListener(NullWatcher(binding.autoCompletePlan))
        binding.autoCompleteResource.addTextChangedListener(NullWatcher(binding.autoCompleteResource))
        binding.autoCompleteEntity.addTextChangedListener(NullWatcher(binding.autoCompleteEntity))
    }

    /**
     * Same setup as the one-argument constructor, used when the view is inflated from XML with
     * attributes.
     */
    constructor(context: Context, attrSet: AttributeSet) : super(context, attrSet) {
        binding = DataBindingUtil.inflate(
                LayoutInflater.from(context),
                R.layout.view_task_filter,
                this,
                false
        )
        val constraintSet = ConstraintSet()
        addView(binding.root)
        constraintSet.clone(this)
        match(constraintSet, binding.root, this)
        binding.btnCancel.setOnClickListener {
            binding.autoCompletePlan.hideKeyboard()
            taskFilterListener.onCancelFilter()
        }
        binding.btnDone.setOnClickListener {
            if (!AppUtil.isNetworkAvailable(context)) {
                toast.showToastLong(context.getString(R.string.operation_requires_network))
                return@setOnClickListener
            }
            if (isValid()) {
                val filterMap = getFilterMap()
                binding.autoCompletePlan.hideKeyboard()
                taskFilterListener.onApplyFilter(filterMap)
            }
        }
        binding.btnReset.setOnClickListener { taskFilterListener.onResetFilter() }


        binding.tietFromDate.setOnClickListener {
            fromDateDtPickerDialog = TimeUtils.getDatePicker(
                    context, binding.tietFromDate, SimpleDateFormat(
                    sharedPref.getString("dateFormat"),
                    Locale.getDefault()
            )
            )
            fromDateDtPickerDialog.show()
        }
        binding.tietToDate.setOnClickListener {
            toDateDtPickerDialog = TimeUtils.getDatePicker(
                    context, binding.tietToDate,
                    SimpleDateFormat(
                            sharedPref.getString("dateFormat"),
                            Locale.getDefault()
                    )
            )
            toDateDtPickerDialog.show()
        }


        setEntityAutoCompleteAction()
        setUserAutoCompleteAction()
        setPlanAutoCompleteAction()

        binding.autoCompletePlan.addTextChangedListener(NullWatcher(binding.autoCompletePlan))
        binding.autoCompleteResource.addTextChangedListener(NullWatcher(binding.autoCompleteResource))
        binding.autoCompleteEntity.addTextChangedListener(NullWatcher(binding.autoCompleteEntity))
    }

    /**
     * Same setup again, for inflation with a default style attribute.
     */
    constructor(context: Context, attrSet: AttributeSet, attr: Int) : super(
            context,
            attrSet,
            attr
    ) {
        binding = DataBindingUtil.inflate(
                LayoutInflater.from(context), R.layout.view_task_filter, this, false
        )
        val constraintSet = ConstraintSet()
        addView(binding.root)
        constraintSet.clone(this)
        match(constraintSet, binding.root, this)
        binding.btnCancel.setOnClickListener {
            binding.autoCompletePlan.hideKeyboard()
            taskFilterListener.onCancelFilter()
        }
        binding.btnDone.setOnClickListener {
            if (!AppUtil.isNetworkAvailable(context)) {
                toast.showToastLong(context.getString(R.string.operation_requires_network))
                return@setOnClickListener
            }
            if (isValid()) {
                val filterMap = getFilterMap()
                binding.autoCompletePlan.hideKeyboard()
                taskFilterListener.onApplyFilter(filterMap)
            }
        }
        binding.btnReset.setOnClickListener { taskFilterListener.onResetFilter() }


        binding.tietFromDate.setOnClickListener {
            fromDateDtPickerDialog = TimeUtils.getDatePicker(
                    context, binding.tietFromDate, SimpleDateFormat(
                    sharedPref.getString("dateFormat"),
                    Locale.getDefault()
            )
            )
            fromDateDtPickerDialog.show()
        }
        binding.tietToDate.setOnClickListener {
            toDateDtPickerDialog = TimeUtils.getDatePicker(
                    context, binding.tietToDate,
                    SimpleDateFormat(
                            sharedPref.getString("dateFormat"),
                            Locale.getDefault()
                    )
            )
            toDateDtPickerDialog.show()
        }


        setEntityAutoCompleteAction()
        setUserAutoCompleteAction()
        setPlanAutoCompleteAction()

        binding.autoCompletePlan.addTextChangedListener(NullWatcher(binding.autoCompletePlan))
        binding.autoCompleteResource.addTextChangedListener(NullWatcher(binding.autoCompleteResource))
        binding.autoCompleteEntity.addTextChangedListener(NullWatcher(binding.autoCompleteEntity))
    }

    /**
     * getFilterMap never sends position 0 as a status filter, so this list should start with the
     * no-filter choice. restoreFilterState also selects by index into this same list.
     */
    fun setStatusAdapter(statues: List<String>) {
        val statusAdapter =
                TaskStatusAdapter(context, R.layout.spinner_item, statues)
        binding.spinnerStatus.adapter = statusAdapter
    }

    /**
     * Records, in the given set, constraints from each of view's four edges to the same edge of
     * parentView.
     */
    private fun match(constraintSet: ConstraintSet, view: View, parentView: View) {
        constraintSet.connect(view.id, ConstraintSet.TOP, parentView.id, ConstraintSet.TOP)
        constraintSet.connect(view.id, ConstraintSet.START, parentView.id, ConstraintSet.START)
        constraintSet.connect(view.id, ConstraintSet.END, parentView.id, ConstraintSet.END)
        constraintSet.connect(view.id, ConstraintSet.BOTTOM, parentView.id, ConstraintSet.BOTTOM)
    }

    /**
     * Wires the entity field: the click listener records the picked item, the adapter shows
     * results, and a search stream feeds the adapter.
     */
    private fun setEntityAutoCompleteAction() {
        // The dropdown opens only after two characters, but the stream below still queries on one,
        // because it rejects only empty text.
        binding.autoCompleteEntity.threshold = 2
        binding.autoCompleteEntity.onItemClickListener = StoresAutoCompleteItemClickListener()
        storeAdapter =
                StoreAdapter(context, R.layout.spinner_item, entityList)
        binding.autoCompleteEntity.setAdapter(storeAdapter)

        // debounce waits for 300 ms of quiet, so typing "m", "ma", "mai" quickly sends only "mai".
        // Empty text is dropped, and distinctUntilChanged skips a repeat of the last query.
        compositeDisposable.add(
                binding.autoCompleteEntity.getRxSearchObservable()
                        .debounce(300, TimeUnit.MILLISECONDS)
                        .filter { text -> text.isNotEmpty() }
                        .distinctUntilChanged()
                        .switchMap { query ->
                            mapiRetrofit.create(RestAPIService::class.java)
                                    .searchEntity(sharedPref.getString(
                                            "auth"),
                                            query)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnError { throwable ->
                                        val errResponse =
                                                NetworkErrorUtil.handleError(throwable)
                                        // debounce emits on RxJava's computation scheduler, so the
                                        // observeOn above moves errors to the main thread before
                                        // handleNetworkError shows a toast or calls the listener.
                                        handleNetworkError(errResponse)
                                    }
                                    .onErrorReturn {
                                        // Replacing the error with an empty response keeps the
                                        // outer stream alive. Without it, one failed request would
                                        // end the subscription and the field would stop searching.
                                        return@onErrorReturn EntityListResponse()
                                    }
                        }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { result ->
                            setStoresAdapter(result.results)
                        }
        )
    }

    /**
     * A 401 is treated as expired auth and handed to the listener with no toast. Other errors show
     * the server's message when it is non-empty, falling back to the string resource in
     * errorResourceId.
     */
    internal fun handleNetworkError(errorResponse: ErrorResponse) {
        if (errorResponse.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            taskFilterListener.onAuthExpired()
        } else {
            val errorMessage = errorResponse.apiErrorMessage
            if (errorMessage != null && errorMessage.isNotEmpty()) {
                toast.showToastLong(errorMessage)
            } else {
                toast.showToastLong(context.getString(errorResponse.errorResourceId))
            }
        }
    }

    /**
     * Same pipeline as the entity search, except that the query is wrapped in a UserRequest and
     * results come from userSearchResults.
     */
    private fun setUserAutoCompleteAction() {
        binding.autoCompleteResource.threshold = 2
        binding.autoCompleteResource.onItemClickListener = ResourceAutoCompleteItemClickListener()
        userAdapter =
                UserAdapter(context, R.layout.spinner_item, userList)
        binding.autoCompleteResource.setAdapter(userAdapter)

        compositeDisposable.add(
                binding.autoCompleteResource.getRxSearchObservable()
                        .debounce(300, TimeUnit.MILLISECONDS)
                        .filter { text -> text.isNotEmpty() }
                        .distinctUntilChanged()
                        .switchMap { query ->
                            mapiRetrofit.create(RestAPIService::class.java)
                                    .searchUsers(sharedPref.getString(
                                            "auth"),
                                            UserRequest(
                                                    query
                                            ))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnError { throwable ->
                                        val errResponse =
                                                NetworkErrorUtil.handleError(throwable)
                                        handleNetworkError(errResponse)
                                    }
                                    .onErrorReturn {
                                        // As in the entity search, swallowing the error here keeps
                                        // the user search subscribed after a failure.
                                        return@onErrorReturn UserSearchResponse()
                                    }
                        }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { result ->
                            setUsersAdapter(result.userSearchResults)
                        }
        )
    }

    /**
     * Plan search differs in three ways: it uses snapshotRetroifit, sends the "appId" preference
     * as well as "auth", and receives a bare list rather than a wrapper.
     */
    private fun setPlanAutoCompleteAction() {
        binding.autoCompletePlan.threshold = 2
        binding.autoCompletePlan.onItemClickListener = PlanAutoCompleteItemClickListener()
        planAdapter =
                PlanAdapter(context, R.layout.spinner_item, planList)
        binding.autoCompletePlan.setAdapter(planAdapter)

        compositeDisposable.add(
                binding.autoCompletePlan.getRxSearchObservable()
                        .debounce(300, TimeUnit.MILLISECONDS)
                        .filter { text -> text.isNotEmpty() }
                        .distinctUntilChanged()
                        .switchMap { query ->
                            snapshotRetroifit.create(RestAPIService::class.java)
                                    .searchPlans(
                                            sharedPref.getString("appId"),
                                            sharedPref.getString("auth"),
                                            query
                                    )
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnError { throwable ->
                                        val errResponse =
                                                NetworkErrorUtil.handleError(throwable)
                                        handleNetworkError(errResponse)
                                    }
                                    .onErrorReturn {
                                        // A failed plan search yields an empty list, which
                                        // setPlansAdapter passes to the adapter like any other
                                        // result.
                                        return@onErrorReturn emptyList()
                                    }
                        }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { result ->
                            setPlansAdapter(result)
                        }
        )
    }

    /**
     * Stores the picked entity and writes its name into the field, which is exactly the text
     * isValidEntity later requires.
     */
    inner class StoresAutoCompleteItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
            val entity = parent.adapter.getItem(position) as EntityResponse
            selectedEntity = entity
            binding.autoCompleteEntity.setText(entity.name)
        }
    }

    /**
     * Builds the map sent to onApplyFilter, where a field adds keys only when it has text. Each
     * date gives both its display text and a UTC value from TimeUtils.getDateAsUTC using the
     * stored format.
     */
    internal fun getFilterMap(): MutableMap<String, String> {
        val filterMap = mutableMapOf<String, String>()
        val fromDate = binding.tietFromDate.text
        // Both dates are optional; with only one filled, only that date's pair of keys is added.
        if (fromDate?.isNotEmpty() == true) {
            filterMap["fromDate"] = binding.tietFromDate.text.toString()
            filterMap["fromDateId"] = TimeUtils.getDateAsUTC(
                fromDate.toString(),
                sharedPref.getString("dateFormat")
            )
        }
        val toDate = binding.tietToDate.text
        if (toDate?.isNotEmpty() == true) {
            filterMap["toDate"] = binding.tietToDate.text.toString()
            filterMap["toDateId"] = TimeUtils.getDateAsUTC(
                toDate.toString(),
                sharedPref.getString("dateFormat")
            )
        }
        // The name is sent whenever the field has text, but the id only when a suggestion is
        // selected. Before the Done button calls this, isValid has already rejected typed text
        // that has no matching selection.
        if (binding.autoCompleteEntity.text.isNotEmpty()) {
            filterMap["entity"] =
                binding.autoCompleteEntity.text.toString()
            selectedEntity?.let {
                filterMap["entityId"] = it.kid
            }
        }


        if (binding.autoCompletePlan.text.isNotEmpty()) {
            filterMap["plan"] = binding.autoCompletePlan.text.toString()
            selectedPlan?.let {
                filterMap["plandId"] = it.planId
            }
        }

        if (binding.autoCompleteResource.text.isNotEmpty()) {
            filterMap["resource"] = binding.autoCompleteResource.text.toString()
            selectedUser?.let {
                filterMap["resourceId"] = it.userId
            }
        }


        // Position 0 adds no status key, so choosing the first spinner entry means no status
        // filter.
        if (binding.spinnerStatus.selectedItemPosition != 0) {
            filterMap["status"] = binding.spinnerStatus.selectedItem.toString()
        }
        return filterMap
    }

    inner class ResourceAutoCompleteItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
            // The display text comes from UserAdapter.getName, the same function isValidResource
            // compares with, so a fresh pick passes that check.
            val user = parent.adapter.getItem(position) as UserResponse
            selectedUser = user
            binding.autoCompleteResource.setText(UserAdapter.getName(user))
        }
    }

    inner class PlanAutoCompleteItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
            val plan = parent.adapter.getItem(position) as PlanResponse
            selectedPlan = plan
            binding.autoCompletePlan.setText(plan.name)
        }
    }

    /**
     * Clears the selection tied to the watched field when its text becomes empty, so getFilterMap
     * sends no stale id. Editing the text without emptying it keeps the selection, and the name
     * check in validation catches that: picking "Main Store" and then deleting one letter fails
     * isValidEntity.
     */
    inner class NullWatcher(private val view: View) : TextWatcher {
        override fun afterTextChanged(editable: Editable) {
            if (editable.isEmpty()) {
                // The field is identified by view id, so a watcher on a view with any other id
                // does nothing.
                when (view.id) {
                    R.id.auto_complete_entity -> selectedEntity = null
                    R.id.auto_complete_resource -> selectedUser = null
                    R.id.auto_complete_plan -> selectedPlan = null
                }
            }
        }

        override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
        }

        override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
        }

    }

    /**
     * Must be called before the user presses any button or a search fails, since the listener
     * field is lateinit.
     */
    fun setListener(listener: TaskFilterListener) {
        this.taskFilterListener = listener
    }

    /**
     * Only hides fields. Passing true leaves a field's current visibility unchanged, so a field
     * hidden earlier stays hidden.
     */
    fun setVisibilityFieldValue(isResourceVisible: Boolean, isEntityVisible: Boolean) {
        if (!isResourceVisible) {
            binding.tilResource.visibility = View.GONE
        }
        if (!isEntityVisible) {
            binding.tilStore.visibility = View.GONE
        }
    }

    internal fun isValid(): Boolean {
        // Every check runs so that all error messages are shown at once
        val validDateRange = isValidDateRange()
        // Each check sits to the left of && so it runs and updates its error label regardless of
        // earlier results. The flags chain, so any single false makes the result false.
        val validEntity = isValidEntity() && validDateRange
        val validResource = isValidResource() && validEntity
        return isValidPlan() && validResource
    }

    /**
     * When the plan field has text, it passes only if a selection exists and its name equals the
     * text exactly. Empty text passes and hides the label.
     */
    private fun isValidPlan(): Boolean {
        if (binding.autoCompletePlan.text.isNotEmpty()) {
            if (selectedPlan == null) {
                binding.txtPlanError.visibility = View.VISIBLE
                return false
            }

            if (binding.autoCompletePlan.text.toString() != selectedPlan?.name) {
                binding.txtPlanError.visibility = View.VISIBLE
                return false
            }
        }
        binding.txtPlanError.visibility = View.GONE
        return true
    }

    /**
     * Copies selectedUser into a local so the null check smart-casts it for UserAdapter.getName.
     */
    private fun isValidResource(): Boolean {
        if (binding.autoCompleteResource.text.isNotEmpty()) {
            val user = selectedUser
            if (user == null) {
                binding.txtResourceError.visibility = View.VISIBLE
                return false
            }

            if (binding.autoCompleteResource.text.toString() != UserAdapter.getName(user)) {
                binding.txtResourceError.visibility = View.VISIBLE
                return false
            }
        }
        binding.txtResourceError.visibility = View.GONE
        return true
    }

    private fun isValidEntity(): Boolean {
        if (binding.autoCompleteEntity.text.isNotEmpty()) {
            if (selectedEntity == null) {
                binding.txtStoreError.visibility = View.VISIBLE
                return false
            }

            if (binding.autoCompleteEntity.text.toString() != selectedEntity?.name) {
                binding.txtStoreError.visibility = View.VISIBLE
                return false
            }
        }
        binding.txtStoreError.visibility = View.GONE
        return true
    }

    /**
     * Both checks delegate to TimeUtils with the stored "dateFormat". The first failure sets its
     * message and returns, so at most one date error shows at a time.
     */
    private fun isValidDateRange(): Boolean {
        if (!TimeUtils.toDateGreaterThanOrEqualToFromDate(
                binding.tietFromDate.text.toString(),
                binding.tietToDate.text.toString(),
                sharedPref.getString("dateFormat")
            )
        ) {
            binding.txtDateError.visibility = View.VISIBLE
            binding.txtDateError.text = context.getString(R.string.start_date_greater_than_end_date)
            return false
        }
        // Reached only when the end date is not before the start date.
        if (TimeUtils.hasMoreThanOneYearDifference(
                binding.tietFromDate.text.toString(),
                binding.tietToDate.text.toString(),
                sharedPref.getString("dateFormat")
            )
        ) {
            binding.txtDateError.visibility = View.VISIBLE
            binding.txtDateError.text = context.getString(R.string.date_difference_should_be_less_than_year)
            return false
        }

        binding.txtDateError.visibility = View.GONE
        return true
    }

    /**
     * setText(null) on the autocomplete fields fires NullWatcher, which clears each selection, and
     * the explicit nulls at the end clear them directly as well. The spinner returns to position
     * 0, which means no status filter.
     */
    fun resetFilter() {
        binding.tietFromDate.setText(null)
        binding.tietToDate.setText(null)
        binding.autoCompletePlan.setText(null)
        binding.autoCompleteEntity.setText(null)
        binding.autoCompleteResource.setText(null)
        binding.spinnerStatus.setSelection(0, false)

        binding.txtDateError.visibility = View.GONE
        binding.txtPlanError.visibility = View.GONE
        binding.txtStoreError.visibility = View.GONE
        binding.txtResourceError.visibility = View.GONE
        selectedUser = null
        selectedPlan = null
        selectedEntity = null
    }


    /**
     * Captures the raw field text and the selected objects separately, so a restored form still
     * has the ids getFilterMap needs.
     */
    fun saveFilterState(): TaskFilterState? {
        taskFilterState = TaskFilterState()
        taskFilterState?.apply {
            statusIndex = binding.spinnerStatus.selectedItemPosition
            fromDate = binding.tietFromDate.text.toString()
            toDate = binding.tietToDate.text.toString()
            resource = binding.autoCompleteResource.text.toString()
            planName = binding.autoCompletePlan.text.toString()
            store = binding.autoCompleteEntity.text.toString()
            entity = selectedEntity
            plan = selectedPlan
            user = selectedUser
        }
        Timber.i("saveFilterState " + taskFilterState)
        return taskFilterState
    }

    /**
     * A null state leaves the form unchanged. Texts are set before the selections because setting
     * empty text fires NullWatcher, which would clear a selection assigned earlier.
     */
    fun restoreFilterState(state: TaskFilterState?) {
        Timber.i("restoreFilterState " + state)
        state?.apply {
            // statusIndex is a position in the list given to setStatusAdapter, so that list should
            // be set before restoring.
            binding.spinnerStatus.setSelection(statusIndex, false)
            binding.tietFromDate.setText(fromDate)
            binding.tietToDate.setText(toDate)
            binding.autoCompleteResource.setText(resource)
            binding.autoCompleteEntity.setText(store)
            binding.autoCompletePlan.setText(planName)
            selectedEntity = entity
            selectedPlan = plan
            selectedUser = user
        }
    }

    /**
     * A null list leaves the adapter's current suggestions as they are.
     */
    private fun setStoresAdapter(entityResponse: List<EntityResponse>?) {
        if (entityResponse != null) {
            storeAdapter.updateData(entityResponse)
            storeAdapter.notifyDataSetChanged()
        }
    }

    private fun setUsersAdapter(userResponse: List<UserResponse>?) {
        if (userResponse != null) {
            userAdapter.updateData(userResponse)
            userAdapter.notifyDataSetChanged()
        }
    }

    private fun setPlansAdapter(plans: List<PlanResponse>?) {
        if (plans != null) {
            planAdapter.updateData(plans)
            planAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Disposing the composite stops all three search streams and any request in flight, so no
     * result reaches the adapters after detachment.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        compositeDisposable.dispose()
    }
}
