/*
 * Shows a form's snapshot pages as swipeable tabs. The factory stores the mode, form data, table
 * data and view model in the arguments, and onCreateView reads them back and passes them to a
 * SnapshotPagerAdapter. The ViewPager shows that adapter's pages and the TabLayout turns them into
 * tabs. The fragment also sets the host activity's toolbar to show the form name, an optional
 * subtitle from the library and an up arrow.
 */
package com.solrania.snapnload.extraction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solrania.snapnload.BaseFragment;
import com.solrania.snapnload.R;
import com.solrania.snapnload.integration.Mode;
import com.solrania.snapnload.integration.SnapAndLoadLib;
import com.solrania.snapnload.listing.SnapshotPagerAdapter;
import com.solrania.snapnload.model.FormViewModel;
import com.solrania.snapnload.ocr.model.FormDataModel;
import com.solrania.snapnload.ocr.model.TableDataModel;

import org.apache.commons.lang.StringUtils;

/**
 * Fragment class to show the snapshot pages in tabs.
 * <p/>
 **/
public class SnapshotPagerFragment extends BaseFragment {
    private FormDataModel formDataModel;
    private TableDataModel tableData;
    private FormViewModel formViewModel;
    private TabLayout tabLayout = null;
    private ViewPager viewPager = null;
    private SnapshotPagerAdapter snapshotPagerAdapter = null;
    private TableAnalysisFragment.OnFragmentInteractionListener mListener;
    /**
     * Replaced by the mode argument in getFormArguments, so this default lasts only until
     * onCreateView runs.
     */
    private Mode mode = Mode.WITHOUT_OCR;

    /**
     * Mode goes in as a Serializable and the models as Parcelables; getFormArguments reads all
     * four keys and needs the arguments bundle this factory sets.
     */
    public static SnapshotPagerFragment newInstance(Mode mode, FormDataModel formDataModel, TableDataModel tableDataModel, FormViewModel formViewModel) {
        SnapshotPagerFragment fragment = new SnapshotPagerFragment();
        Bundle args = new Bundle();
        args.putSerializable("mode_key", mode);
        args.putParcelable("form_data_key", formDataModel);
        args.putParcelable("form_table_model_key", tableDataModel);
        args.putParcelable("form_view_model_key", formViewModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_snapshot_pager,
                container, false);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        tabLayout.setSelectedTabIndicatorColor(getActivity().getResources().getColor(R.color.white));
        // Reads the arguments before the adapter is built, since the adapter is given these fields
        // and showActionBar reads formViewModel. The adapter gets the child fragment manager, so
        // its page fragments belong to this fragment rather than to the activity.
        getFormArguments();
        // set the view data to be rendered in the fragment, all the data is coming from the fragment arguments.
        snapshotPagerAdapter = new SnapshotPagerAdapter(getActivity(), mode, formDataModel, tableData, formViewModel, getChildFragmentManager());
        viewPager.setAdapter(snapshotPagerAdapter);
        // Creates one tab per adapter page and keeps tab selection and swiping in step.
        tabLayout.setupWithViewPager(viewPager);
        showActionBar();
        return rootView;
    }

    /**
     * This method reads the values passed in the fragment arguments.
     */
    private void getFormArguments() {
        formDataModel = getArguments().getParcelable("form_data_key");
        tableData = getArguments().getParcelable("form_table_model_key");
        formViewModel = getArguments().getParcelable("form_view_model_key");
        mode = (Mode) getArguments().getSerializable("mode_key");
    }

    /**
     * This method is used to show the action bar in the fragment's toolbar.
     */
    private void showActionBar(){
        // Does nothing unless the host is an AppCompatActivity with a support action bar; the
        // toolbar is looked up by id in the activity layout and recolored before the title is set.
        if(getActivity() instanceof AppCompatActivity){
            AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            if(actionBar!=null) {
                Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
                toolbar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.toolbarColor));
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(formViewModel.getFormName());
                // The subtitle is set only when the library returns a non-empty string, so a blank
                // value leaves any existing subtitle in place.
                if(StringUtils.isNotEmpty(SnapAndLoadLib.getDomainKnowledgeInterface().getToolbarSubtitle())) {
                    actionBar.setSubtitle(SnapAndLoadLib.getDomainKnowledgeInterface().getToolbarSubtitle());
                }
                actionBar.show();
            }
        }
    }
}
