/*
 * Supplies the two pages of a snapshot view pager, a table analysis page and a proof page, built
 * from the models given to the constructor. Page titles come from string resources, and the proof
 * title adds the number of media ids held in the view model.
 */
package com.solrania.snapnload.listing;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.solrania.snapnload.R;
import com.solrania.snapnload.extraction.ProofFragment;
import com.solrania.snapnload.extraction.TableAnalysisFragment;
import com.solrania.snapnload.integration.Mode;
import com.solrania.snapnload.model.FormViewModel;
import com.solrania.snapnload.ocr.model.FormDataModel;
import com.solrania.snapnload.ocr.model.TableDataModel;

public class SnapshotPagerAdapter extends FragmentPagerAdapter {
    /**
     * Fixed page count; getItem and getPageTitle handle only positions 0 and 1, and they return
     * null for any other position.
     */
    private static int NUM_ITEMS = 2;
    private Mode mode;
    private TableDataModel tableDataModel;
    private FormViewModel formViewModel;
    private FormDataModel formDataModel;
    private Context mContext;

    public SnapshotPagerAdapter(Context context, Mode mode, FormDataModel fdm, TableDataModel tdm, FormViewModel viewModel, FragmentManager fm) {
        super(fm);
        this.mode = mode;
        this.formDataModel = fdm;
        this.tableDataModel = tdm;
        this.formViewModel = viewModel;
        mContext = context;
    }

    // Returns the fragment to display for that page
    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when no fragment exists yet for that position,
        // so each page is built from the models as they stand when it is first created.
        switch (position) {
            case 0: // details page
                return TableAnalysisFragment.newInstance(mode, tableDataModel, formViewModel);
            case 1: // proof page
                return ProofFragment.newInstance(formDataModel, formViewModel);
            default:
                return null;
        }
    }

    // Returns total number of pages
    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    // Returns the page title for the top indicator
    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return  mContext.getString(R.string.pager_details_title);
        }
        if(position==1){
            return getProofTitle();
        }
        return null;
    }

    /**
     * Appends the media count after a space, for example mediaIds "4,9,12" gives the proof title
     * followed by " 3"; with no media the plain title is returned.
     */
    private String getProofTitle(){
        int mediaCount = getMediaCount();
        String title = mContext.getString(R.string.pager_proof_title);
        if(mediaCount > 0){
            title = title.concat(" " + mediaCount);
        }
        return title;
    }

    private int getMediaCount(){
        // Counts the comma-separated ids, and null or empty gives 0; for example "4,9" splits into
        // two parts, giving 2.
        return formViewModel.getMediaIds()!=null && !formViewModel.getMediaIds().isEmpty()?formViewModel.getMediaIds().split(",").length: 0;
    }


}
