/*
 * Builds date-picker dialogs that write the chosen date into a text field, and holds helpers for
 * parsing, formatting and day-boundary arithmetic. getDatePicker joins getDateSetListener and
 * getDatePickerDialog. The dialog checks a picked date in validateDate against optional bounds
 * stored as view tags on its DatePicker, and setMaxDateAsToday is what stores the upper one.
 * Shared state is limited to the fixed millisecond constants and one AppToast fetched from the
 * application when the object is first used.
 */
package com.solrania.snapshot.common

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.widget.DatePicker
import com.google.android.material.textfield.TextInputEditText
import com.solrania.logging.ESLog
import com.solrania.snapshot.R
import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.view.AppToast
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import timber.log.Timber

/**
 * Utility class used for all time related jobs.
 **/
object TimeUtil {

    /** Milli second  */
    // milliseconds in a second
    private var SEC: Long = 1000
    // milliseconds in a minute
    private var MIN = 60 * SEC
    // milliseconds in an hour
    private var HOUR = 60 * MIN
    // milliseconds in a day
    private var DAY = 24 * HOUR
    // milliseconds in a week
    private var WEEK = 7 * DAY
    // milliseconds in a year
    private var YEAR = 52 * WEEK

    /**
     * Prefix for the ESLog messages written by validateDate and hasMoreThanOneYearDifference.
     */
    private val TAG = TimeUtil::class.java.canonicalName
    /**
     * Resolved once, when TimeUtil is first accessed, so MyApplication.get() must already be
     * usable at that point.
     */
    private val toast: AppToast = MyApplication.get().toast

    /**
     * Dates picked here are shown with a four-digit year, unlike the two-digit default of
     * getDateFormat.
     */
    fun getDatePicker(context: Context, edtDate: TextInputEditText): DatePickerDialog {
        return getDatePickerDialog(context, edtDate, getDateSetListener(edtDate, SimpleDateFormat("dd/MM/yyyy")))
    }

    fun getDateSetListener(edtDate: TextInputEditText,
                           dateFormat: SimpleDateFormat): DatePickerDialog.OnDateSetListener {
        // One Calendar is kept per listener and reused on every pick; only its year, month and day
        // are overwritten, which is all the format prints.
        val myCalendar = Calendar.getInstance()
        return object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(datePicker: DatePicker, year: Int, month: Int, day: Int) {
                myCalendar.set(Calendar.YEAR, year)
                // DatePicker months are zero-based, as Calendar.MONTH is, so the value passes
                // through unchanged.
                myCalendar.set(Calendar.MONTH, month)
                myCalendar.set(Calendar.DAY_OF_MONTH, day)
                edtDate.setText(dateFormat.format(myCalendar.time))
            }
        }

    }

    fun getDatePickerDialog(context: Context, edtDate: TextInputEditText, listener: DatePickerDialog.OnDateSetListener): DatePickerDialog {
        val myCalendar = Calendar.getInstance()

        // The dialog opens on the current date.
        val datePickerDialog = object : DatePickerDialog(context, R.style.date_picker_theme, listener, myCalendar.get(Calendar.YEAR),
                myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)) {

            // Gates dismiss(): an invalid positive click sets it false so the dialog stays open.
            internal var allowClose: Boolean = true

            override fun onBackPressed() {
                // Back always closes, even right after a rejected date.
                allowClose = true
                super.onBackPressed()
            }

            override fun onClick(dialog: DialogInterface, which: Int) {
                allowClose = true
                // Only the positive button is checked; neutral and negative clicks pass straight
                // to the base class.
                if (which == DialogInterface.BUTTON_POSITIVE && !validateDate(this)) {
                    allowClose = false
                    toast.showToastShort(context.getString(R.string.invalid_date))
                }

                if (allowClose) {
                    super.onClick(dialog, which)
                }
            }

            // A blocked dismiss re-arms the flag afterwards, so only one close attempt is
            // swallowed per rejected click.
            override fun dismiss() {
                if (allowClose) {
                    super.dismiss()
                }
                allowClose = true
            }
        }

        // The Clear button empties the field instead of setting a date.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.clear)
        ) { dialogInterface, i ->
            edtDate.setText(null)
            dialogInterface.dismiss()
        }
        // Adds a Cancel button only on API 19 and below.
        addNegativeButton(context, datePickerDialog)

        return datePickerDialog
    }

    /**
     * Compares midnight of the picked day with the tagged bounds. With the maximum from
     * setMaxDateAsToday, today's midnight is earlier than today's 23:59:59.999 and passes, while
     * tomorrow's midnight is later and fails. A minimum later than midnight on some day rejects
     * that day too.
     */
    fun validateDate(datePickerDialog: DatePickerDialog): Boolean {
        val datePicker = datePickerDialog.datePicker
        val c = Calendar.getInstance()
        c.set(Calendar.YEAR, datePicker.year)
        c.set(Calendar.MONTH, datePicker.month)
        c.set(Calendar.DAY_OF_MONTH, datePicker.dayOfMonth)
        c.set(Calendar.HOUR_OF_DAY, 0)
        c.set(Calendar.MINUTE, 0)
        c.set(Calendar.SECOND, 0)
        c.set(Calendar.MILLISECOND, 0)
        var matchMinimalDate: Calendar? = null
        var maxDate: Calendar? = null

        try {
            // A tag must hold epoch milliseconds as a Long. With no tag there is no bound on that
            // side.
            if (datePicker.getTag(R.id.max_date_key) != null) {
                maxDate = Calendar.getInstance()
                maxDate!!.timeInMillis = datePicker.getTag(R.id.max_date_key) as Long
            }
        } catch (nfe: NumberFormatException) {
            Timber.e(nfe)
            ESLog.e(TAG, "validateDate() " + nfe.localizedMessage)
        }

        try {
            if (datePicker.getTag(R.id.min_date_key) != null) {
                matchMinimalDate = Calendar.getInstance()
                matchMinimalDate!!.timeInMillis = datePicker.getTag(R.id.min_date_key) as Long
            }
        } catch (nfe: NumberFormatException) {
            Timber.e(nfe)
            ESLog.e(TAG, "validateDate() " + nfe.localizedMessage)
        }


        if (matchMinimalDate != null) {
            if (c.timeInMillis < matchMinimalDate.timeInMillis) {
                return false
            }
        }
        if (maxDate != null) {
            if (c.timeInMillis > maxDate.timeInMillis) {
                return false
            }
        }

        return true
    }

    fun addNegativeButton(context: Context, datePickerDialog: DatePickerDialog) {
        if (Build.VERSION.SDK_INT <= 19) {
            datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel)
            ) { dialog, which -> dialog.dismiss() }
        }
    }

    fun getDateFormat(defaultDateFormat: String = "dd/MM/yy"): SimpleDateFormat {
        return SimpleDateFormat(defaultDateFormat)
    }

    /**
     * Sets the same last-millisecond-of-today value twice: as the tag read by validateDate and as
     * the widget's own maxDate.
     */
    fun setMaxDateAsToday(datePickerDialog: DatePickerDialog) {
        val c = Calendar.getInstance()
        c.set(Calendar.HOUR_OF_DAY, 23)
        c.set(Calendar.MINUTE, 59)
        c.set(Calendar.SECOND, 59)
        c.set(Calendar.MILLISECOND, 999)
        val max = c.timeInMillis
        datePickerDialog.datePicker.setTag(R.id.max_date_key, max)
        datePickerDialog.datePicker.maxDate = max
    }

    /**
     * Returns true when toDate is strictly earlier than fromDate. Equal dates, an empty string or
     * any parse error give false.
     */
    fun isAfter(fromDate: String, toDate: String, dateFormat: String): Boolean {
        return try {
            if (toDate.isNotEmpty() && fromDate.isNotEmpty()) {
                val fromDate = getDateFormat(dateFormat).parse(fromDate)
                val toDate = getDateFormat(dateFormat).parse(toDate)
                toDate.time < fromDate.time
            } else
                false
        } catch (ex: Exception) {
            false
        }

    }

    fun hasMoreThanOneYearDifference(fromDate: String, toDate: String): Boolean {
        val df = getDateFormat()
        // YEAR is 52 weeks, i.e. 364 days or 31,449,600,000 ms, and both strings are parsed with
        // the dd/MM/yy default. A gap of exactly 364 days is not "more", so it returns false.
        return try {
            if (toDate.isNotEmpty() && fromDate.isNotEmpty()) {
                val storeDate = df.parse(fromDate)
                val curDate = df.parse(toDate)
                (curDate.time - storeDate.time) > YEAR
            } else
                false
        } catch (ex: Exception) {
            Timber.e(ex)
            ESLog.e(TAG, "hasMoreThanOneYearDifference() " + ex.localizedMessage)
            false
        }

    }

    /**
     * Parsing is not caught here, so input that does not match the pattern throws ParseException
     * to the caller.
     */
    fun getTimeMillsFromDate(dat: String, format: String): Long? {
        val formatter = SimpleDateFormat(format, Locale.getDefault())
        val date = formatter.parse(dat)
        return date.time
    }

    /**
     * Formats the instant in the device's default time zone and locale.
     */
    fun convertLongToDate(longTime: Long, format: String): String {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = longTime
        val date = calendar.time
        val simple = getSimpleDateFormat(format)
        return simple.format(date)
    }

    @Throws(ParseException::class)
    fun getDateFromString(date: String): Date {
        // The trailing Z is matched as literal text, so the time is read in the default time zone.
        // getDateTime sets UTC instead.
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
        return format.parse(date)
    }

    /**
     * Midnight of the given instant's day in the default time zone, e.g. an afternoon timestamp
     * maps back to 00:00:00.000 of that day.
     */
    fun getStartOfDay(dateTime: Long): Long {
        val calendar = Calendar.getInstance(Locale.getDefault()).also {
            it.timeInMillis = dateTime
            it.set(Calendar.HOUR_OF_DAY, 0)
            it.set(Calendar.MINUTE, 0)
            it.set(Calendar.SECOND, 0)
            it.set(Calendar.MILLISECOND, 0)
        }
        return calendar.timeInMillis
    }

    /**
     * Counterpart of getStartOfDay: the last millisecond of the same day.
     */
    fun getEndOfDay(dateTime: Long): Long {
        val calendar = Calendar.getInstance(Locale.getDefault())
        calendar.timeInMillis = dateTime
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        calendar.set(Calendar.MILLISECOND, 999)
        return calendar.timeInMillis
    }

    fun getFormat(): DateFormat {
        // Medium-length date and time styles for the default locale.
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault())
    }

    /**
     * Integer division truncates, e.g. 1,700,000,999 ms gives 1,700,000 s.
     */
    fun getCurrentDateTimeInSeconds(): Long = System.currentTimeMillis() / 1000

    /** Property form of getCurrentDateTimeInSeconds() for Kotlin callers. */
    val currentDateTimeInSeconds: Long
        /**
         * Without the JvmName the getter would compile to getCurrentDateTimeInSeconds() and clash
         * with the function above on the JVM.
         */
        @JvmName("currentDateTimeInSecondsProperty") get() = getCurrentDateTimeInSeconds()

    @Throws(ParseException::class)
    fun getDateTime(givenTime: String, destinationFormat: String): String {

        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
        // The source is read as UTC and then formatted in the default time zone, so the printed
        // clock time is shifted by the device's offset.
        simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        val date = simpleDateFormat.parse(givenTime)
        return SimpleDateFormat(destinationFormat, Locale.getDefault()).format(date)
    }

    fun getSimpleDateFormat(format: String): SimpleDateFormat {
        return SimpleDateFormat(format, Locale.getDefault())
    }

    /**
     * Reformats a date string from one pattern to another.
     */
    fun getFilterFormattedDate(date: String, sourceFormat: String, destinationFormat: String): String {
        try {
            val simpleDateFormat = SimpleDateFormat(sourceFormat, Locale.getDefault())
            val date1 = simpleDateFormat.parse(date)

            val simpleDateFormat2 = SimpleDateFormat(destinationFormat, Locale.getDefault())
            return simpleDateFormat2.format(date1)

        } catch (e: Exception) {
            // Any parse or pattern failure is only printed, and the method falls through to return
            // an empty string.
            e.printStackTrace()
        }

        return ""
    }

}
