/*
 * Inflates a section header with a title and an optional subtitle. It returns null when the title
 * is null or empty, so callers must handle a null view. The subtitle is only considered when a
 * title is present.
 */
package com.solrania.snapnload.inputfields;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.solrania.snapnload.R;

public class FormSectionHeader {
    private Activity mActivity;
    private String sectionTitle;
    private String sectionSubTitle;

    public FormSectionHeader(Activity mActivity, String sectionTitle, String sectionSubTitle) {
        this.mActivity = mActivity;
        this.sectionTitle = sectionTitle;
        this.sectionSubTitle = sectionSubTitle;
    }

    public View init(){

            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.form_section_header, null);

            AppCompatTextView sectionTitleView = (AppCompatTextView) v.findViewById(R.id.sectionTitleView);
            AppCompatTextView sectionSubTitleView = (AppCompatTextView) v.findViewById(R.id.sectionSubTitleView);

            if(sectionTitle != null && !sectionTitle.isEmpty()) {
                sectionTitleView.setText(sectionTitle);
                // An empty or null subtitle is set to GONE, so it leaves no blank line under the
                // title.
                if (sectionSubTitle != null && !sectionSubTitle.isEmpty()) {
                    sectionSubTitleView.setVisibility(View.VISIBLE);
                    sectionSubTitleView.setText(sectionSubTitle);
                } else {
                    sectionSubTitleView.setVisibility(View.GONE);
                }
                return v;
            } else {
                return null;
            }

    }
}
