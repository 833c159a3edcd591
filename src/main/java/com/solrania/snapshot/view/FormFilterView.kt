/*
 * A filter panel that collects an optional date range, a form chosen from one autocomplete list
 * and an entity chosen from a second one, then reports them to a FilterListener. Typing in either
 * autocomplete field clears that field's stored id and name and forwards the text through
 * onFormTypeSearch or onEntitySearch, so the owner can answer with setFormTypeAdapter or
 * setEntityAdapter. Picking a suggestion stores the id and name again. On Apply, getFilterMap
 * builds the query keys and getFilterText builds a readable summary. The entries and dates are
 * then checked, and only if they pass is onApplyFilter called. Listener callbacks reach only the
 * object passed to setListener.
 */
package com.solrania.snapshot.view

import android.app.DatePickerDialog
import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.textfield.TextInputEditText
import com.solrania.snapshot.R
import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.common.AppUtil
import com.solrania.snapshot.common.TimeUtil
import com.solrania.snapshot.common.model.EntityResponse
import com.solrania.snapshot.data.DbForm
import com.solrania.snapshot.form.view.FormSubmissionFragment
import com.solrania.snapshot.form.view.adapter.EntityAutoCompleteAdapter
import com.solrania.snapshot.form.view.adapter.FormAutoCompleteAdapter

import java.util.HashMap

/**
 * Inflates its own layout, so it can be used from XML or created in code; every constructor ends
 * in init.
 */
class FormFilterView : LinearLayout, View.OnClickListener {
    constructor(context: Context) : super(context) {
        init(context, null)
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    /**
     * Callbacks go to the host: the two search methods fire on every text change in the
     * autocomplete fields, and the other three fire from the panel's buttons.
     */
    interface FilterListener {
        fun onApplyFilter(appliedFilterText: String, searchKeyValueMap: MutableMap<String, String>)
        fun onResetFilter()
        fun onFormTypeSearch(searchString: String)
        fun onEntitySearch(searchString: String)
        fun onCancelFilter()
    }

    private var mEdtFromDate: TextInputEditText? = null
    private var mEdtToDate: TextInputEditText? = null
    private var mBtnApply: Button? = null
    private var mBtnCancel: Button? = null
    private var mFormTypeAtComplTxtView: AutoCompleteTextView? = null
    private var mEntityAtComplTxtView: AutoCompleteTextView? = null
    private var mTxtError: TextView? = null
    private var mFormTxtError: TextView? = null
    private var mEntityTxtError: TextView? = null
    private var mFilterListener: FilterListener? = null
    private var fromDatePickerDialog: DatePickerDialog? = null
    private var toDatePickerDialog: DatePickerDialog? = null
    private var formDataList: List<DbForm>? = null
    private var entityList: List<EntityResponse>? = null
    private var formFormAutoCompleteAdapter: FormAutoCompleteAdapter? = null
    private var entityAutoCompleteAdapter: EntityAutoCompleteAdapter? = null
    /**
     * Each selected name and id pair is set only by a suggestion click and cleared by any later
     * edit of its field. A field that has text but a null pair counts as an invalid entry.
     */
    private var selectedFormName: String? = null
    private var selectedFormId: String? = null
    private var selectedEntityName: String? = null
    private var selectedEntityId: String? = null
    private var mTxtRest: TextView? = null
    /**
     * Looked up once when the view is built; used to report that Apply needs the network.
     */
    private val toast = MyApplication.get().toast

    private fun init(context: Context, attrs: AttributeSet?) {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        setPadding(ViewUtil.dpToPx(8), ViewUtil.dpToPx(8), ViewUtil.dpToPx(8), ViewUtil.dpToPx(8))

        // Inflates R.layout.view_filter into this view itself, so every findViewById below
        // searches that inflated tree.
        LinearLayout.inflate(context, R.layout.view_filter, this)
        mEdtToDate = findViewById(R.id.edt_to_date)
        mEdtFromDate = findViewById(R.id.edt_from_date)
        mBtnApply = findViewById(R.id.btn_done)
        mBtnCancel = findViewById(R.id.btn_cancel)
        mTxtRest = findViewById(R.id.btn_reset)
        mTxtError = findViewById(R.id.txt_error)
        mFormTxtError = findViewById(R.id.form_txt_error)
        mEntityTxtError = findViewById(R.id.entity_txt_error)
        mFormTypeAtComplTxtView = findViewById(R.id.auto_complete_form_type)
        mFormTypeAtComplTxtView?.onItemClickListener = AutoCompleteItemClickListener()
        mFormTypeAtComplTxtView?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Runs on every change, including the setText made by a suggestion click. That is
                // why the click listener must store the id and name after setting the text, or
                // this reset would wipe them.
                mFormTxtError?.visibility = View.GONE
                selectedFormName = null
                selectedFormId = null
                // s is nullable, but toString on a null Editable gives "null", so the listener
                // always gets a String.
                mFilterListener?.onFormTypeSearch(s.toString())
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
                // Implement Interface
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Implement Interface
            }
        })
        mEntityAtComplTxtView = findViewById(R.id.auto_complete_entity)
        mEntityAtComplTxtView?.onItemClickListener = AutoCompleteItemClickListener()
        mEntityAtComplTxtView?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                mEntityTxtError?.visibility = View.GONE
                selectedEntityName = null
                selectedEntityId = null
                mFilterListener?.onEntitySearch(s.toString())
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
                // Implement Interface
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Implement Interface
            }
        })

        // TYPE_NULL keeps the soft keyboard from opening for the date fields; their text is filled
        // only through the date picker started in onClick.
        mEdtFromDate?.inputType = InputType.TYPE_NULL
        mEdtToDate?.inputType = InputType.TYPE_NULL

        mEdtFromDate?.setOnClickListener(this)
        mEdtToDate?.setOnClickListener(this)
        mBtnApply?.setOnClickListener(this)
        mBtnCancel?.setOnClickListener(this)
        mTxtRest?.setOnClickListener(this)
    }

    /**
     * One click handler serves both date fields and all three buttons, told apart by view id. Any
     * other id does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.edt_from_date -> context.launchFromDatePickerDialog()
            R.id.edt_to_date -> context.launchToDatePickerDialog()
            R.id.btn_done -> {
                hideKeyboard()
                // Apply stops here with a long toast when there is no network, before any filter
                // is built or checked.
                if (!AppUtil.isNetworkAvailable(context)) {
                    toast.showToastLong(context.getString(R.string.operation_requires_network))
                    return
                }

                applyFilter()
            }
            R.id.btn_cancel -> {
                hideKeyboard()
                mFilterListener?.onCancelFilter()
            }
            R.id.btn_reset -> {
                hideKeyboard()
                mFilterListener?.onResetFilter()
            }
        }
    }

    private fun hideKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(windowToken, 0)
    }

    private fun Context.launchFromDatePickerDialog() {
        // A new dialog is built on each click and tied to mEdtFromDate, so the chosen date is
        // written back into that field. The !! assumes init found the field in the layout.
        fromDatePickerDialog = TimeUtil.getDatePicker(this, mEdtFromDate!!)
        TimeUtil.setMaxDateAsToday(fromDatePickerDialog!!)
        fromDatePickerDialog!!.show()
    }

    private fun Context.launchToDatePickerDialog() {
        toDatePickerDialog = TimeUtil.getDatePicker(this, mEdtToDate!!)
        TimeUtil.setMaxDateAsToday(toDatePickerDialog!!)
        toDatePickerDialog!!.show()
    }

    /**
     * Keeps the list and reuses the current adapter only when it already holds items. When there
     * is no adapter or it is empty, a new adapter is made and attached, and suggestions appear
     * from the second typed character.
     */
    fun setFormTypeAdapter(formDataList: List<DbForm>) {
        this.formDataList = formDataList
        if (formFormAutoCompleteAdapter != null && formFormAutoCompleteAdapter!!.count > 0) {
            formFormAutoCompleteAdapter?.setData(formDataList)
            return
        }
        formFormAutoCompleteAdapter =
            FormAutoCompleteAdapter(context, R.layout.row_auto_complete, formDataList)
        mFormTypeAtComplTxtView?.setAdapter(formFormAutoCompleteAdapter)
        mFormTypeAtComplTxtView?.threshold = 2
    }

    /**
     * Same reuse rule as setFormTypeAdapter, but a newly attached entity adapter shows suggestions
     * only from the third typed character.
     */
    fun setEntityAdapter(entityList: List<EntityResponse>) {
        this.entityList = entityList
        if (entityAutoCompleteAdapter != null && entityAutoCompleteAdapter!!.count > 0) {
            entityAutoCompleteAdapter?.setData(entityList)
            return
        }
        entityAutoCompleteAdapter =
            EntityAutoCompleteAdapter(context, R.layout.row_auto_complete, entityList)
        mEntityAtComplTxtView?.setAdapter(entityAutoCompleteAdapter)
        mEntityAtComplTxtView?.threshold = 3
    }

    private fun applyFilter() {

        // The map and the summary text are built before validation; if a check fails they are
        // dropped and nothing reaches the listener.
        val searchKeyValueMap: MutableMap<String, String> = getFilterMap()
        val appliedFilterText: String = getFilterText(searchKeyValueMap)

        if (!isValidateEntry()) return
        // Note the opposite sense: isValidDateRanges returns true when it has shown a date error,
        // so true ends the apply here.
        if (isValidDateRanges(searchKeyValueMap)) return

        mFilterListener?.onApplyFilter(appliedFilterText, searchKeyValueMap)
    }

    /**
     * Validate selected form and entity name after apply filter
     *
     * @return Boolean
     */
    private fun isValidateEntry(): Boolean {

        // Text with no stored selection means the user typed something instead of picking a
        // suggestion. The form field is checked first, so when both fields are invalid only the
        // form error is shown.
        if (mFormTypeAtComplTxtView?.text.toString().isNotEmpty() &&
            selectedFormId == null && selectedFormName == null
        ) {

            mFormTxtError?.visibility = View.VISIBLE
            mFormTxtError?.text = resources.getString(R.string.invalid_form)

            return false
        }

        if (mEntityAtComplTxtView?.text.toString().isNotEmpty() &&
            selectedEntityId == null && selectedEntityName == null
        ) {

            mEntityTxtError?.visibility = View.VISIBLE
            mEntityTxtError?.text = resources.getString(R.string.invalid_entity)

            return false
        }

        return true
    }


    /**
     * Clearing the autocomplete text fires their TextWatchers, which clears the stored selections
     * and sends empty search strings to the listener. The listener's onResetFilter is not called
     * from here.
     */
    fun resetFilter() {
        mEdtFromDate?.text = null
        mEdtToDate?.text = null
        mFormTypeAtComplTxtView?.text = null
        mEntityAtComplTxtView?.text = null
        mTxtError?.visibility = View.GONE
        mFormTxtError?.visibility = View.GONE
        mEntityTxtError?.visibility = View.GONE
    }


    /**
     * Get text that needs to be shown in filter view
     *
     * @param searchKeyValueMap Map<String, String>
     * @return String
     */
    private fun getFilterText(searchKeyValueMap: Map<String, String>): String {
        var appliedFilterText: String = ""

        // The dates shown come from the fields' own dd/MM/yyyy text, not from the reformatted map
        // values. The map only decides whether each date is present.
        val strFromDate = when {
            searchKeyValueMap["from"] != null -> mEdtFromDate?.text.toString()
            else -> ""
        }
        // With from text A and to text B this gives "A-B"; with only B it gives "B"; with only A
        // it gives "A".
        val strToDate = when {
            searchKeyValueMap["to"] != null -> "${
            when {
                strFromDate.isNotEmpty() -> "$strFromDate-"
                else -> strFromDate
            }
            }${mEdtToDate?.text}"
            else -> strFromDate
        }
        val appliedDatesText: String = strToDate

        if (appliedDatesText.isNotEmpty()) appliedFilterText += appliedDatesText
        // Each later part is joined with ", ". For example, a from date A plus a chosen form F
        // gives "A, F", and a lone entity E gives just "E".
        if (searchKeyValueMap["formId"] != null) appliedFilterText =
            when {
                appliedFilterText.isNotEmpty() -> appliedFilterText.plus(", ")
                else -> appliedFilterText
            }.plus(selectedFormName)
        if (searchKeyValueMap["entityId"] != null) appliedFilterText =
            when {
                appliedFilterText.isNotEmpty() -> appliedFilterText.plus(", ")
                else -> appliedFilterText
            }.plus(selectedEntityName)

        return appliedFilterText
    }

    /**
     * Get Map of applied filters
     *
     * @return Map<String, String>
     */
    private fun getFilterMap(): MutableMap<String, String> {
        // Basic filters
        val searchKeyValueMap: MutableMap<String, String> = HashMap()

        // Input is read as dd/MM/yyyy and turned into the pattern shared with isValidDateRanges.
        // The same pattern string must be kept in both places.
        if (mEdtFromDate?.text.toString().isNotEmpty())
            searchKeyValueMap["from"] = TimeUtil.getFilterFormattedDate(
                mEdtFromDate?.text.toString(),
                "dd/MM/yyyy",
                "EEE MMM dd yyyy HH:mm:ss 'GMT'Z"
            )

        if (mEdtToDate?.text.toString().isNotEmpty())
            // " 23:59:59" is added before parsing, so the to date covers that whole day rather
            // than ending at its midnight.
            searchKeyValueMap["to"] = TimeUtil.getFilterFormattedDate(
                "${mEdtToDate?.text} 23:59:59",
                "dd/MM/yyyy HH:mm:ss",
                "EEE MMM dd yyyy HH:mm:ss 'GMT'Z"
            )

        // Keys are added only for non-empty selections, so a missing key means no filter of that
        // kind, and getFilterText uses the same keys.
        if (selectedFormId != null && selectedFormId!!.isNotEmpty())
            searchKeyValueMap["formId"] = selectedFormId.toString()

        if (selectedEntityId != null && selectedEntityId!!.isNotEmpty())
            searchKeyValueMap["entityId"] = selectedEntityId.toString()


        return searchKeyValueMap
    }

    /**
     * Validate selected start date and end date
     *
     * Shows an error if the start date is after the end date or the
     * range is more than one year
     *
     * @return Boolean
     */
    private fun isValidDateRanges(searchKeyValueMap: Map<String, String>): Boolean {
        // Both values go through toString, so a missing key reaches TimeUtil as the text "null".
        // The date pattern passed here must match the output of getFilterMap.
        if (TimeUtil.isAfter(
                searchKeyValueMap["from"].toString(),
                searchKeyValueMap["to"].toString(),
                "EEE MMM dd yyyy HH:mm:ss 'GMT'Z"
            )
        ) {
            mTxtError?.visibility = View.VISIBLE
            mTxtError?.setText(R.string.start_date_greater_than_end_date)
            return true
        } else if (TimeUtil.hasMoreThanOneYearDifference(
                searchKeyValueMap["from"].toString(),
                searchKeyValueMap["to"].toString()
            )
        ) {
            mTxtError?.visibility = View.VISIBLE
            mTxtError?.setText(R.string.date_difference_should_be_less_than_year)
            return true
        } else {
            // The general error line is hidden only when both checks pass; the form and entity
            // errors are handled by isValidateEntry.
            mTxtError?.visibility = View.GONE
        }
        return false
    }

    /** Used for onItemClick perform on AutoCompleteTextView **/
    private inner class AutoCompleteItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(
            parent: AdapterView<*>,
            view: View,
            position: Int,
            id: Long
        ) {
            // Both autocomplete fields share this listener class, and the item's type decides
            // which field and selection to update. Any item that is not a DbForm is cast to
            // EntityResponse.
            if (parent.adapter.getItem(position) is DbForm) {
                val form = parent.adapter.getItem(position) as DbForm
                // setText fires the TextWatcher, which clears the selection, so the id and name
                // are assigned only after it. setSelection puts the cursor at the end of the
                // chosen name.
                mFormTypeAtComplTxtView?.setText(form.name)
                mFormTypeAtComplTxtView?.setSelection(mFormTypeAtComplTxtView?.text!!.length)
                selectedFormId = form.formId
                selectedFormName = form.name
            } else {
                val entity = parent.adapter.getItem(position) as EntityResponse
                mEntityAtComplTxtView?.setText(entity.name)
                mEntityAtComplTxtView?.setSelection(mEntityAtComplTxtView?.text!!.length)
                selectedEntityId = entity.kid
                selectedEntityName = entity.name
            }
        }
    }


    /**
     * The fragment is stored as a FilterListener, so it must implement that interface. Until this
     * is called, every listener callback is skipped through the null-safe calls.
     */
    fun setListener(listener: FormSubmissionFragment) {
        mFilterListener = listener
    }
}
