/*
 * Builds a plain read-only row with a header and a value, which the date and month fields return
 * once a form has a submission id or has no editable state; a null or empty value shows the
 * no-date placeholder.
 */
package com.solrania.snapnload.inputfields;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.solrania.snapnload.R;

public class FormDetailsView {
    private String headerName;
    private String value;
    private Context mContext;

    FormDetailsView(Context mContext, String headerName, String value) {
        this.mContext = mContext;
        this.headerName = headerName;
        this.value = value;
    }

    View init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layoutType = inflater.inflate(R.layout.layout_form_details_view, null);

        AppCompatTextView headerTextView = layoutType.findViewById(R.id.headerTextView);
        AppCompatTextView valueTextView = layoutType.findViewById(R.id.valueTextView);

        headerTextView.setText(headerName);

        // Null and empty values are treated alike, so callers may pass either and get the
        // placeholder text.
        if (value != null && !value.isEmpty())
            valueTextView.setText(value);
        else
            valueTextView.setText(mContext.getString(R.string.no_date_entered_text));

        return layoutType;
    }
}
