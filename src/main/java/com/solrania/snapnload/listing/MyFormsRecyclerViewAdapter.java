/*
 * Binds a list of form schemas to rows of the fragment_forms layout, each showing the schema name
 * and a help button. Taps on the name or on the help button are forwarded to the listener with the
 * schema currently bound to that row, and a null listener makes both taps do nothing.
 */
package com.solrania.snapnload.listing;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrania.snapnload.R;
import com.solrania.snapnload.ocr.model.FormSchemaModel;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link CustomViewHolder} and makes a call to the
 * specified {@link FormsListingFragment.OnListFragmentInteractionListener}.
 */
class MyFormsRecyclerViewAdapter extends RecyclerView.Adapter<MyFormsRecyclerViewAdapter.CustomViewHolder> {

    private final List<FormSchemaModel> mValues;
    private final FormsListingFragment.OnListFragmentInteractionListener mListener;

    public MyFormsRecyclerViewAdapter(List<FormSchemaModel> items, FormsListingFragment.OnListFragmentInteractionListener listener) {
        // Keeps the caller's list by reference without copying it, so changes to that list appear
        // once the adapter is notified.
        mValues = items;
        mListener = listener;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_forms, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position) {
        // mItem is read inside the click handlers at click time, so a recycled holder reports
        // whichever schema it was last bound to.
        holder.mItem = mValues.get(position);
        holder.mContentView.setText(mValues.get(position).getName());
        // Looked up by the same id as mContentView, so it is the same view; its listener is set
        // again on every bind, replacing the previous position's listener.
        final TextView textView = (TextView)  holder.mView.findViewById(R.id.content);
        final ImageButton helpButton = (ImageButton)  holder.mView.findViewById(R.id.help_btn);

        helpButton.setOnClickListener(v -> {

            if (null != mListener) {
                mListener.onHelpIconClicked(holder.mItem);
            }

        });
        textView.setOnClickListener(v -> {
            if (null != mListener) {
                mListener.onListFragmentInteraction(holder.mItem);
            }

        });

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView mContentView;
        FormSchemaModel mItem;

        CustomViewHolder(View view) {
            super(view);
            mView = view;
            mContentView = (TextView) view.findViewById(R.id.content);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }
}
