/*
 * Lists the form schemas passed in its arguments and forwards taps to the host activity through
 * OnListFragmentInteractionListener. newInstance stores the forms as a parcelable list in the
 * arguments, so they survive recreation; onAttach takes the listener from the host, and
 * onCreateView builds a RecyclerView whose adapter gets both the forms and the listener.
 */
package com.solrania.snapnload.listing;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrania.snapnload.BaseFragment;
import com.solrania.snapnload.ocr.model.FormSchemaModel;

import java.util.ArrayList;

/**
 * The list of forms; a click on a form or on its help icon goes to the host activity.
 */
public class FormsListingFragment extends BaseFragment {
    /**
     * Key of the forms list in the arguments bundle; newInstance writes it and onCreateView reads
     * it.
     */
    private static final String ARG_FORMS = "forms_list";
    private OnListFragmentInteractionListener mListener;

    public static FormsListingFragment newInstance(ArrayList<FormSchemaModel> forms) {
        FormsListingFragment fragment = new FormsListingFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_FORMS, forms);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other context fails at attach time, before a
        // view is built.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment no longer refers to the activity once it is detached.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments or a missing list become an empty list below, so the adapter never
        // receives null.
        ArrayList<FormSchemaModel> forms = getArguments() != null ? getArguments().getParcelableArrayList(ARG_FORMS) : null;
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new MyFormsRecyclerViewAdapter(forms != null ? forms : new ArrayList<>(), mListener));
        return recyclerView;
    }

    /**
     * Implemented by the host activity: one callback for a tap on a form, one for a tap on its
     * help icon.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(FormSchemaModel item);

        void onHelpIconClicked(FormSchemaModel item);
    }
}
