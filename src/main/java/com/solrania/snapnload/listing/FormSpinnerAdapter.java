/*
 * Backs a spinner whose first row is a blank placeholder placed ahead of the given options.
 * getCount reports one more than the option list, position 0 gets a fresh empty TextView, and
 * every other position shows the option at position minus one. For example, with three options the
 * count is 4 and position 2 shows the second option. In the dropdown the placeholder has zero
 * height, so it cannot be picked from the list. The closed spinner shows it as empty text while
 * position 0 is selected.
 */
package com.solrania.snapnload.listing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.solrania.snapnload.R;
import com.solrania.snapnload.ocr.model.FormInputFieldParams;

import java.util.List;

public class FormSpinnerAdapter extends ArrayAdapter<FormInputFieldParams.Option> {
    public FormSpinnerAdapter(@NonNull Context context, @NonNull List<FormInputFieldParams.Option> objects) {
        super(context, R.layout.form_spinner_item, objects);
    }


    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (position == 0) {

            return initialSelection(true);
        } else {
            return getCustomView(position, convertView, parent);
        }
    }


    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        if (position == 0) {
            return initialSelection(false);
        } else {
            return getCustomView(position, convertView, parent);
        }
    }

    @Override
    public int getCount() {
        return super.getCount() + 1; // Adjust for initial selection item
    }


    private View initialSelection(boolean dropdown) {
        //Create View
        TextView view = new TextView(getContext());
        view.setText("");
        if (dropdown) { // Hide initial selection from drop down list
            view.setHeight(0);
        }

        return view;
    }

    private View getCustomView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Any TextView convertView, such as the placeholder, is replaced by a freshly inflated row
        // instead of being reused.
        if (convertView == null || convertView instanceof TextView) {
            v = LayoutInflater.from(getContext())
                    .inflate(R.layout.form_spinner_item, parent, false);
        }
        FormInputFieldParams.Option item = getItem(position - 1);// Adjust for initial selection item

        AppCompatTextView textView = v.findViewById(R.id.spinnerText);
        textView.setText(item.getDisplayField());
        return v;
    }
}
