/*
 * Shows the proof documents attached to a submitted form. A comma-separated list of media ids from
 * the form view model becomes a list shown in a RecyclerView, with a header naming the submitter,
 * a document count and an upload status banner. onCreateView reads the view model from the
 * arguments and builds the list, then either shows an empty message or fills the header, count,
 * status and list. The status check sets toShowMenu, which onPrepareOptionsMenu reads to decide
 * whether the reload menu stays. Choosing reload asks the library to retry the upload and clears
 * the menu again, and tapping an image hands its bitmap to the hosting FormsActivity.
 */
package com.solrania.snapnload.extraction;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrania.snapnload.BaseFragment;
import com.solrania.snapnload.FormsActivity;
import com.solrania.snapnload.R;
import com.solrania.snapnload.integration.SnapAndLoadLib;
import com.solrania.snapnload.listing.FormProofRecyclerViewAdapter;
import com.solrania.snapnload.model.FormViewModel;
import com.solrania.snapnload.ocr.model.FormDataModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fragment class to display the proof image.
 * <p/>
 **/
public class ProofFragment extends BaseFragment implements FormProofRecyclerViewAdapter.ProofListener {

    /**
     * Media ids split from the view model; after onCreateView this is never null, and it is an
     * empty list when the model has no ids.
     */
    private List<String> proofList;
    private FormViewModel formViewModel = null;
    private RecyclerView proofRecyclerView = null;
    private TextView submittedTextView = null;
    private TextView documentCountTextView = null;
    private LinearLayout proofErrorLayout = null;
    private TextView proofErrorMsgView = null;
    private AppCompatImageView cloudIconView = null;
    private AppCompatTextView proofEmptyView = null;
    private NestedScrollView mainLayout = null;
    /**
     * Menu kept from onCreateOptionsMenu so the reload handler can clear it directly; it stays
     * null if the options menu was never created.
     */
    private Menu refreshMenu = null;
    /**
     * Set only by uploadStatus when the proof upload has failed; while it is false,
     * onPrepareOptionsMenu removes every item, so the reload action appears only after a failure.
     */
    private boolean toShowMenu = false;

    /**
     * Bundles the form data and view model as parcelables under fixed keys; getFormArguments reads
     * the view model key, so build this fragment through this factory rather than the bare
     * constructor.
     */
    public static ProofFragment newInstance(FormDataModel formDataModel, FormViewModel formViewModel) {
        ProofFragment proofFragment = new ProofFragment();
        Bundle args = new Bundle();
        args.putParcelable("form_data_key", formDataModel);
        args.putParcelable("form_view_model_key", formViewModel);
        proofFragment.setArguments(args);
        return proofFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, the options menu callbacks below are not invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.toolbar_menu, menu);
        refreshMenu = menu;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (!toShowMenu) {
            // Clearing on every prepare pass removes all inflated toolbar items, reload included,
            // unless a failed upload was detected.
            menu.clear();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_reload) {
            // Asks the library to retry the proof upload for this submission. It then switches the
            // banner to the in-progress text and upload icon, the same state uploadStatus shows
            // for status 1, and hides the reload action until a later check finds a new failure.
            SnapAndLoadLib.getDomainKnowledgeInterface().refreshProofUpload(formViewModel.getFormSubmissionId());
            proofErrorLayout.setVisibility(View.VISIBLE);
            proofErrorMsgView.setText(getString(R.string.proof_status_inprogress));
            cloudIconView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_cloud_upload));
            cloudIconView.setVisibility(View.VISIBLE);
            toShowMenu = false;
            if (refreshMenu != null) {
                refreshMenu.clear();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_proof,
                container, false);
        // Must run before getProofList, which reads formViewModel; with no arguments,
        // formViewModel stays null.
        getFormArguments();
        proofList = getProofList();
        proofEmptyView = rootView.findViewById(R.id.proofEmptyView);
        mainLayout = rootView.findViewById(R.id.main_layout);

        submittedTextView = (TextView)rootView.findViewById(R.id.created_view);
        documentCountTextView = (TextView)rootView.findViewById(R.id.document_count_view);
        proofErrorLayout = (LinearLayout) rootView.findViewById(R.id.proof_error_layout);
        proofErrorMsgView = (TextView) rootView.findViewById(R.id.proof_upload_error_msg);
        cloudIconView = (AppCompatImageView) rootView.findViewById(R.id.cloud_icon);

        proofRecyclerView = (RecyclerView) rootView.findViewById(R.id.proofRecyclerView);
        int divider_space = getResources().getDimensionPixelSize(R.dimen.proof_divider_space);
        // Adds the gap below proof entries; see SpacesItemDecoration for how the last entry is
        // treated.
        proofRecyclerView.addItemDecoration(new SpacesItemDecoration(divider_space));

        // An empty list hides the main layout and the banner; otherwise each section is filled in
        // turn and the list gets its adapter.
        if (proofList.isEmpty()) {
            showProofEmptyMessage();
        } else {
            proofEmptyView.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            showSubmittedUserInfo();
            showDocumentCount(proofList.size());
            uploadStatus();
            initializeProofRecyclerViewAdpater();
        }
        return rootView;
    }

    private void showProofEmptyMessage() {
        proofEmptyView.setVisibility(View.VISIBLE);
        proofErrorLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.GONE);
    }

    private void getFormArguments() {
        if (getArguments() != null) {
            formViewModel = getArguments().getParcelable("form_view_model_key");
        }
    }

    private void initializeProofRecyclerViewAdpater(){
        // The adapter receives this fragment as its listener, so image taps come back through
        // onImageClicked.
        if(proofList !=null && !proofList.isEmpty()) {
            FormProofRecyclerViewAdapter proofRecyclerViewAdapter = new FormProofRecyclerViewAdapter(proofList, getActivity(), formViewModel, this);
            // use a linear layout manager
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            proofRecyclerView.setLayoutManager(mLayoutManager);
            proofRecyclerView.setItemAnimator(new DefaultItemAnimator());
            proofRecyclerView.setAdapter(proofRecyclerViewAdapter);
        }else{
            proofRecyclerView.setVisibility(View.GONE);
        }
    }

    private List<String> getProofList(){
        if(formViewModel.getMediaIds() != null && !formViewModel.getMediaIds().isEmpty()) {
            // Splits on commas with no trimming, so "m1,m2,m3" gives three entries and a space
            // after a comma stays part of the next id; Arrays.asList gives a fixed-size list.
            return Arrays.asList(formViewModel.getMediaIds().split(","));
        }else{
            return new ArrayList<>();
        }
    }

    @Override
    public void onImageClicked(Bitmap resource, int position) {
        // The cast assumes the host is FormsActivity; the position argument is not used, and only
        // the bitmap is passed on.
        FormsActivity formsActivity = (FormsActivity) getActivity();
        formsActivity.openSnapShotImageFragment(resource);
    }


    private void showSubmittedUserInfo(){
        // The header formats the creator and creation date into proof_header; without a creator,
        // the line is hidden.
        if(formViewModel!=null && formViewModel.getCreatedBy()!=null){
            submittedTextView.setVisibility(View.VISIBLE);
            String submittedText = getString(R.string.proof_header, formViewModel.getCreatedBy(), formViewModel.getCreatedOn());
            submittedTextView.setText(submittedText);
        }else{
            submittedTextView.setVisibility(View.GONE);
        }
    }

    private void showDocumentCount(int count) {
        // Picks the singular or plural string so one document reads differently from several; a
        // count of zero or below hides the view, though onCreateView calls this only for a
        // non-empty list.
        if (count == 1) {
            String countText = getString(R.string.proof_count_singular, count);
            documentCountTextView.setVisibility(View.VISIBLE);
            documentCountTextView.setText(countText);
        } else if (count > 1) {
            String countText = getString(R.string.proof_count_plural, count);
            documentCountTextView.setVisibility(View.VISIBLE);
            documentCountTextView.setText(countText);
        } else {
            documentCountTextView.setVisibility(View.GONE);
        }
    }

    private void uploadStatus() {
        // A non-empty error message on the view model wins over the library status. After that, 1
        // shows the in-progress banner, -1 shows the failure banner and enables the reload menu,
        // and any other value hides the banner.
        int submissionStatus = SnapAndLoadLib.getDomainKnowledgeInterface().getProofSubmissionStatus(formViewModel.getFormSubmissionId());
        if (formViewModel.getProofErrorMessage() != null && !formViewModel.getProofErrorMessage().isEmpty()) {
            proofErrorLayout.setVisibility(View.VISIBLE);
            proofErrorMsgView.setText(formViewModel.getProofErrorMessage());
            cloudIconView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_error_red_24dp));
            cloudIconView.setVisibility(View.VISIBLE);
        } else if (submissionStatus == 1) {
            // upload in progress
            proofErrorLayout.setVisibility(View.VISIBLE);
            proofErrorMsgView.setText(getString(R.string.proof_status_inprogress));
            cloudIconView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_cloud_upload));
            cloudIconView.setVisibility(View.VISIBLE);
        } else if (submissionStatus == -1) {
            // upload failed, offer the reload menu
            toShowMenu = true;
            proofErrorLayout.setVisibility(View.VISIBLE);
            proofErrorMsgView.setText(getString(R.string.proof_status_failure));
            cloudIconView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_error_red_24dp));
            cloudIconView.setVisibility(View.VISIBLE);
        } else {
            proofErrorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Adds space below every item except the last and no space on top; for three items with space
     * 16, the bottom offsets are 16, 16 and 0.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        private SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            outRect.top = 0;
            // Compares the view's layout position with the adapter's last index to spot the final
            // item.
            if(parent.getChildLayoutPosition(view) == parent.getAdapter().getItemCount()-1){
                outRect.bottom = 0;
            }else{
                outRect.bottom = space;
            }
        }
    }
}
