/*
 * Stand-in for com.whiteelephant.monthpicker.MonthPickerDialog (MonthAndYearPicker library, not
 * served by Maven), written from the app's calls: an AlertDialog with a month and a year picker.
 */
package com.whiteelephant.monthpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;

public class MonthPickerDialog {
    /** Gets the zero-based month and the year picked. */
    public interface OnDateSetListener {
        void onDateSet(int selectedMonth, int selectedYear);
    }

    private static final int YEAR_SPAN = 100;
    private final AlertDialog dialog;

    private MonthPickerDialog(Builder b) {
        NumberPicker month = new NumberPicker(b.context);
        month.setMinValue(0);
        month.setMaxValue(11);
        month.setDisplayedValues(Arrays.copyOf(new DateFormatSymbols().getShortMonths(), 12));
        month.setValue(b.month);
        NumberPicker year = new NumberPicker(b.context);
        year.setMinValue(b.year - YEAR_SPAN);
        year.setMaxValue(b.year + YEAR_SPAN);
        year.setValue(b.year);
        LinearLayout row = new LinearLayout(b.context);
        row.setGravity(Gravity.CENTER);
        row.addView(month);
        row.addView(year);
        dialog = new AlertDialog.Builder(b.context)
                .setView(row)
                .setPositiveButton(android.R.string.ok,
                        (d, which) -> b.listener.onDateSet(month.getValue(), year.getValue()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public void show() {
        dialog.show();
    }

    /**
     * The library's builder also has setters such as setMinYear, setMaxYear and setTitle; this
     * stub has only the constructor and build(), and its years run 100 either side of the opening
     * year.
     */
    public static class Builder {
        private final Context context;
        private final OnDateSetListener listener;
        private final int year;
        private final int month;

        /** Opens on the given year and zero-based month. */
        public Builder(Context context, OnDateSetListener listener, int year, int month) {
            this.context = context;
            this.listener = listener;
            this.year = year;
            this.month = month;
        }

        public MonthPickerDialog build() {
            return new MonthPickerDialog(this);
        }
    }
}
