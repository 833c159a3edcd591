/*
 * Stateless helpers that parse, compare and format dates and times held as strings or epoch
 * millis, and that build Android date picker dialogs. Strings are usually parsed with
 * SimpleDateFormat in the default locale. The "yyyy-MM-dd'T'HH:mm:ss'Z'" strings are read and
 * written in GMT, while Calendar results come out in the device zone. Most methods swallow
 * failures and return a fallback such as true, false, an empty map, an empty string or the current
 * time. The map from getYearMonthDayOfMonth feeds the map parameter of getDatePicker, and
 * setMaxDateAsToday or setMinDateAsToday are applied to the dialog that getDatePicker returns.
 */
package com.solrania.snapshot.common

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.text.format.DateUtils

import com.google.android.material.textfield.TextInputEditText
import com.solrania.logging.ESLog
import com.solrania.snapshot.R

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import timber.log.Timber

object TimeUtils {
    /**
     * Tag passed to ESLog in the catch blocks below.
     */
    private val TAG = TimeUtils::class.java.canonicalName
    /**
     * Returns false only when both strings are non-empty, both parse, and toDate is strictly
     * earlier; equal dates, empty input or a parse failure all give true.
     */
    fun toDateGreaterThanOrEqualToFromDate(
        fromDate: String,
        toDate: String,
        dateFormatString: String
    ): Boolean {
        val dateFormat =
            SimpleDateFormat(dateFormatString, Locale.getDefault())
        try {
            if (toDate.isNotEmpty() && fromDate.isNotEmpty()) {
                val startDate = dateFormat.parse(fromDate)
                val endDate = dateFormat.parse(toDate)
                val currentTimestampInMillis = endDate.time
                if (currentTimestampInMillis < startDate.time) {
                    return false
                }
            }
        } catch (ignored: Exception) {
        }
        // Also reached after a swallowed parse exception, so unparseable input counts as valid.
        return true
    }

    /**
     * True only when toDate is more than 364 days after fromDate; a reversed order gives a
     * negative span and so false, as do empty or unparseable input.
     */
    fun hasMoreThanOneYearDifference(
        fromDate: String,
        toDate: String,
        dateFormatString: String
    ): Boolean {
        // The L suffix keeps the product in Long: 364 * 86,400,000 = 31,449,600,000, which would
        // overflow Int.
        val annualDurationInMillis =
            (364 * 86400000L) //duration of one year (364 days) in millis
        val dateFormat =
            SimpleDateFormat(dateFormatString, Locale.getDefault())
        try {
            if (toDate.isNotEmpty() && fromDate.isNotEmpty()) {
                val startDate = dateFormat.parse(fromDate)
                val endDate = dateFormat.parse(toDate)
                val currentTimestampInMillis = endDate.time
                if ((currentTimestampInMillis - startDate.time) > annualDurationInMillis) {
                    return true
                }
            }
        } catch (ignored: Exception) {
        }
        return false
    }

    /**
     * The map uses Calendar.YEAR, MONTH and DAY_OF_MONTH keys, with a zero-based month, as built
     * by getYearMonthDayOfMonth; any missing key falls back to today's value.
     */
    fun getDatePicker(
        context: Context,
        tietDate: TextInputEditText,
        dateFormat: SimpleDateFormat,
        map: Map<Int, Int> = emptyMap()
    ): DatePickerDialog {
        val listener = DatePickerDialog.OnDateSetListener { _, year, month, day ->
            val calendar = Calendar.getInstance()
            // Calls calendar.set(year, month, day); hour, minute and second keep the current
            // time's values, which matters only if dateFormat includes time fields.
            calendar[year, month] = day
            tietDate.setText(dateFormat.format(calendar.time))
        }
        val calendarInstance = Calendar.getInstance()
        val unspecifiedTheme = R.style.date_picker_theme
        val datePickerDialog =
            DatePickerDialog(
                context,
                unspecifiedTheme,
                listener,
                map[Calendar.YEAR] ?: calendarInstance[Calendar.YEAR],
                map[Calendar.MONTH] ?: calendarInstance[Calendar.MONTH],
                map[Calendar.DAY_OF_MONTH] ?: calendarInstance[Calendar.DAY_OF_MONTH]
            )
        // The neutral button empties the field and closes the dialog without calling the date-set
        // listener.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
            context.getString(R.string.clear),
            DialogInterface.OnClickListener { dialog, _ ->
                tietDate.setText(null)
                dialog.dismiss()
            })
        return datePickerDialog
    }

    /**
     * Caps selection at 23:59:59.999 today in the device zone, so today itself stays selectable.
     */
    fun setMaxDateAsToday(datePickerDialog: DatePickerDialog) {
        val calendarInstance = Calendar.getInstance()
        calendarInstance[Calendar.HOUR_OF_DAY] = 23
        calendarInstance[Calendar.MINUTE] = 59
        calendarInstance[Calendar.SECOND] = 59
        calendarInstance[Calendar.MILLISECOND] = 999
        datePickerDialog.datePicker.maxDate = calendarInstance.timeInMillis
    }

    /**
     * Sets the lower bound to local midnight, so today and later can be picked.
     */
    fun setMinDateAsToday(datePickerDialog: DatePickerDialog) {
        val calendarInstance = Calendar.getInstance()
        calendarInstance[Calendar.HOUR_OF_DAY] = 0
        calendarInstance[Calendar.MINUTE] = 0
        calendarInstance[Calendar.SECOND] = 0
        calendarInstance[Calendar.MILLISECOND] = 0
        datePickerDialog.datePicker.minDate = calendarInstance.timeInMillis
    }

    /**
     * Month comes out zero-based (January is 0), matching what DatePickerDialog expects; null
     * input returns an empty map, so getDatePicker falls back to today.
     */
    fun getYearMonthDayOfMonth(date: Long?): Map<Int, Int> {
        try {
            if (date == null) return emptyMap()
            val calendar = Calendar.getInstance()
            calendar.time = Date(date)
            val yyyyMMDD = mutableMapOf<Int, Int>()
            yyyyMMDD[Calendar.YEAR] = calendar.get(Calendar.YEAR)
            yyyyMMDD[Calendar.MONTH] = calendar.get(Calendar.MONTH)
            yyyyMMDD[Calendar.DAY_OF_MONTH] = calendar.get(Calendar.DAY_OF_MONTH)
            return yyyyMMDD
        } catch (e: Exception) {
            Timber.e(e)
            ESLog.e(
                TAG,
                "getYearMonthDayOfMonth() " + e.localizedMessage
            )
            return emptyMap()
        }
    }

    /**
     * The text is read as GMT but the Calendar uses the device zone, so the hour and minute are
     * local; for example "…T18:30:00Z" in a +05:30 zone gives hour 0, minute 0.
     */
    fun getHourOfDayMinute(
        date: String?,
        sourceDateTimeFormat: String = "yyyy-MM-dd'T'HH:mm:ss'Z'"
    ): Map<Int, Int> {
        try {
            if (date == null) return emptyMap()
            val dateFormat = SimpleDateFormat(sourceDateTimeFormat, Locale.getDefault())
            dateFormat.timeZone = TimeZone.getTimeZone("GMT")
            val newDate = dateFormat.parse(date)
            val calendar = Calendar.getInstance()
            calendar.time = newDate
            val hhMM = mutableMapOf<Int, Int>()
            hhMM[Calendar.HOUR_OF_DAY] = calendar.get(Calendar.HOUR_OF_DAY)
            hhMM[Calendar.MINUTE] = calendar.get(Calendar.MINUTE)
            return hhMM
        } catch (e: Exception) {
            Timber.e(e)
            ESLog.e(TAG, "getHourOfDayMinute() " + e.localizedMessage)
            return emptyMap()
        }
    }

    /**
     * A null or unparseable completionDate ends in the catch and returns an empty string.
     */
    fun getFormattedDate(
        completionDate: String?,
        sourceDateTimeFormat: String = "yyyy-MM-dd'T'HH:mm:ss'Z'",
        destinationFormat: String = "EEE, dd MMM yyyy"
    ): String {
        val dateString: String
        try {
            val dateFormat: SimpleDateFormat =
                SimpleDateFormat(sourceDateTimeFormat, Locale.getDefault())
            dateFormat.timeZone = TimeZone.getTimeZone("GMT")
            // Input is read as GMT and formatted in the device zone, so the day shown can differ
            // from the day in the string.
            val date = dateFormat.parse(completionDate)
            dateString = SimpleDateFormat(destinationFormat, Locale.getDefault()).format(date)
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
        return dateString
    }

    /**
     * Null millis is turned into an exception so that it reaches the catch and yields an empty
     * string.
     */
    fun getFormattedDate(
        millis: Long?,
        format: String = "EEEE, dd MMMM yyyy"
    ): String {
        return try {
            SimpleDateFormat(
                format,
                Locale.getDefault()
            ).format(Date(millis ?: throw NullPointerException()))
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    /**
     * Whole days by integer division, truncated toward zero; for example, first 36 hours before
     * today's local midnight gives 129,600,000 / 86,400,000 = 1, and later dates give negative
     * values.
     */
    fun getDaysDifference(firstDateMillis: Long, targetDateMillis: Long = getFirstHourOfDay()): Int {
        val diff = (targetDateMillis - firstDateMillis) / 86400000
        return diff.toInt()
    }

    /**
     * On any failure, including null input, the current time is returned, so callers cannot tell
     * bad input from "now".
     */
    fun getMillis(utcDate: String?): Long {
        var millis: Long
        try {
            val dateFormat: SimpleDateFormat =
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
            dateFormat.timeZone = TimeZone.getTimeZone("GMT")
            val date = dateFormat.parse(utcDate)
            millis = date.time
        } catch (e: Exception) {
            Timber.e(e)
            ESLog.e(TAG,"getMillis() ${e.localizedMessage}")
            millis = System.currentTimeMillis()
        }
        return millis
    }

    /**
     * Parses in the device zone and locale, then writes the ISO pattern in GMT with Locale.US so
     * the output does not vary with device locale; failure yields an empty string.
     */
    fun getDateAsUTC(dateStr: String, currentFormat: String): String {
        var UTC: String
        try {
            //Date
            val dateObj =
                SimpleDateFormat(currentFormat, Locale.getDefault()).parse(dateStr)
            //UTC format
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            format.timeZone = TimeZone.getTimeZone("GMT")
            UTC = format.format(dateObj)
        } catch (e: Exception) {
            Timber.e(e)
            ESLog.e(TAG, "getDateAsUTC() ${e.localizedMessage}")
            UTC = ""
        }
        return UTC
    }

    /**
     * Same 364-day span as hasMoreThanOneYearDifference, counted back from now.
     */
    fun getLastYearTimeMillis(): Long {
        return System.currentTimeMillis() - (364 * 86400000L)
    }

    /**
     * Defaults to now; the output is in GMT with the ISO pattern read by getMillis.
     */
    fun getUTCDateTimeFromTimeMills(timemills: Long = System.currentTimeMillis()): String {
        val dateString: String
        try {
            val date = Date(timemills)
            val dateFormat: SimpleDateFormat =
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            dateFormat.timeZone = TimeZone.getTimeZone("GMT")
            dateString = dateFormat.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
        return dateString
    }

    /**
     * Converts to 12-hour form: 0 becomes 12 AM, 12 stays 12 PM, and 15 becomes 3 PM; for example
     * (15, 5) gives "03:05 PM".
     */
    fun getFormattedTime(hourOfDay: Int, minute: Int): String {
        var sHour: Int = hourOfDay
        var am: String = "AM"
        if (hourOfDay > 12) {
            sHour = hourOfDay - 12
            am = "PM"
        } else if (hourOfDay == 0) {
            sHour = hourOfDay + 12
        } else if (hourOfDay == 12) {
            am = "PM"
        }
        return String.format("%02d:%02d %s", sHour, minute, am)
    }

    /**
     * Both times are parsed onto the same base day and shifted by the same day, so only their
     * clock order decides; equal times give false, and bad input throws ParseException.
     */
    @Throws(ParseException::class)
    fun isEndTimeAfterStartTime(startTime: String, endTime: String): Boolean {
        val sdf = SimpleDateFormat("hh:mm a", Locale.getDefault())
        val date1 = sdf.parse(startTime)
        val startCal = Calendar.getInstance()
        startCal.time = date1
        startCal.add(Calendar.DAY_OF_MONTH, 1)
        val date2 = sdf.parse(endTime)
        val endCal = Calendar.getInstance()
        endCal.time = date2
        endCal.add(Calendar.DAY_OF_MONTH, 1)
        val startDate = startCal.time
        val endDate = endCal.time

        return endDate.after(startDate)
    }

    /**
     * Threshold is computed in Long, so 2 hours becomes 7,200,000 ms; zero hours, a null timestamp
     * or any exception gives false.
     */
    fun isTimestampMoreOlderThan(noOfHour: Int, timestampInMillis: Long?): Boolean {
        try {
            if (noOfHour == 0) return false
            val currentTimestampInMillis = System.currentTimeMillis()
            return ((currentTimestampInMillis - (timestampInMillis
                ?: throw NullPointerException())) > (noOfHour * 60L * 60 * 1000))
        } catch (ignored: Exception) {
            return false
        }
    }

    /**
     * 23:59:59.100 today in the device zone.
     */
    private fun getLastHourOfDay(): Long {
        val calendarInstance = Calendar.getInstance()
        calendarInstance[Calendar.HOUR_OF_DAY] = 23
        calendarInstance[Calendar.MINUTE] = 59
        calendarInstance[Calendar.SECOND] = 59
        calendarInstance[Calendar.MILLISECOND] = 100
        return calendarInstance.timeInMillis
    }

    /**
     * Local midnight today; this is the default target for getDaysDifference.
     */
    private fun getFirstHourOfDay(): Long {
        val calendarInstance = Calendar.getInstance()
        calendarInstance[Calendar.HOUR_OF_DAY] = 0
        calendarInstance[Calendar.MINUTE] = 0
        calendarInstance[Calendar.SECOND] = 0
        calendarInstance[Calendar.MILLISECOND] = 0
        return calendarInstance.timeInMillis
    }

    /**
     * DateUtils.isToday compares against the current day in the device zone; a parse failure
     * throws.
     */
    @Throws(ParseException::class)
    fun isToday(passedDateStr: String, dateFormatString: String): Boolean {
        val date = SimpleDateFormat(dateFormatString, Locale.getDefault())
            .parse(passedDateStr)
        return DateUtils.isToday(date.time)
    }

    /**
     * Joins the date and time with a space to match the pattern "<dateFormatString> hh:mm a"; a
     * start equal to currentTimeMills counts as valid, and a parse failure leaves false.
     */
    fun isValidStartTimeForADay(
        startDate: String,
        startTime: String,
        dateFormatString: String,
        currentTimeMills: Long = System.currentTimeMillis()
    ): Boolean {
        var isValid = false
        try {
            val format = SimpleDateFormat("$dateFormatString hh:mm a", Locale.getDefault())
            val selectedStartTimeAndDate = startDate + " " + startTime
            val startTimeMills = format.parse(selectedStartTimeAndDate).time
            isValid = (currentTimeMills <= startTimeMills)
        } catch (ignored: Exception) {
        }
        return isValid
    }

    /**
     * No parsing is done: a fixed time is appended, and any letter 'a' in the pattern picks the
     * 12-hour form; for example, a start of day in "dd/MM/yyyy HH:mm" gives "<date> 00:01".
     */
    fun getDateTimestamp(
        dateStringOnly: String,
        isStartTimeOfDay: Boolean,
        sourceDateTimeFormat: String
    ): String {
        return if (isStartTimeOfDay)
            "$dateStringOnly ${if (sourceDateTimeFormat.contains("a")) "00:01 AM" else "00:01"}"
        else
            "$dateStringOnly ${if (sourceDateTimeFormat.contains("a")) "11:59 PM" else "23:59"}"
    }

    /**
     * Parses and formats with the same pattern, so the result keeps the input layout; a parse
     * failure throws.
     */
    fun addOneSecondExtra(date: String, sourceDateTimeFormat: String): String {
        val dateFormat = SimpleDateFormat(sourceDateTimeFormat, Locale.getDefault())
        val d = dateFormat.parse(date)
        val cal: Calendar = Calendar.getInstance()
        cal.time = d
        cal.add(Calendar.SECOND, 1)
        return dateFormat.format(cal.time)
    }

    /**
     * Relies on the locale's SHORT format being a SimpleDateFormat; any other DateFormat subclass
     * would throw ClassCastException at the cast.
     */
    fun getDateTimePattern(locale: Locale, dateOnly: Boolean): String {
        val dateFormat: DateFormat = getDateFormat(locale, dateOnly)
        return (dateFormat as SimpleDateFormat).toPattern()
    }

    /**
     * SHORT style gives the compact numeric form for the given locale.
     */
    private fun getDateFormat(locale: Locale, dateOnly: Boolean): DateFormat {
        val dateFormat: DateFormat = if (dateOnly) {
            DateFormat.getDateInstance(
                DateFormat.SHORT,
                locale
            ) // Only date format is returned
        } else {
            // Date format is returned along with the time format
            DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale)
        }
        return dateFormat
    }

    /**
     * An empty format string falls back to "dd/MM/yy h:mm a".
     */
    fun getTodayDate(currentFormat: String): String {
        //Date
        val format = if (currentFormat.isNotEmpty()) {
            SimpleDateFormat(currentFormat, Locale.getDefault())
        } else {
            SimpleDateFormat("dd/MM/yy h:mm a", Locale.getDefault())
        }
        return format.format(Date())
    }
}
