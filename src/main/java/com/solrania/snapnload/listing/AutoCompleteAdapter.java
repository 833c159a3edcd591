/*
 * Shows ColumnClass entries in an autocomplete dropdown, matching typed text case-insensitively
 * anywhere in each entry's displayField. Each getFilter call builds a StringFilter over the shared
 * mValues list. The filter builds a fresh match list, and publishResults copies it into the
 * adapter's filteredList, which getCount, getItem and getView read. Until a filter run publishes,
 * filteredList is empty, so the dropdown shows nothing. setData and performFiltering lock the same
 * list, so a refill is not seen half done.
 */
package com.solrania.snapnload.listing;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solrania.snapnload.R;
import com.solrania.snapnload.ocr.model.ColumnClass;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteAdapter extends ArrayAdapter<ColumnClass> {
    private static final String TAG = "AutoCompleteAdapter";
    /**
     * This is the same list object the caller passed in, so setData's clear and refill change the
     * caller's list too.
     */
    private List<ColumnClass> mValues;
    /**
     * These are the rows actually shown. setData alone leaves them unchanged until the next filter
     * run publishes.
     */
    private List<ColumnClass> filteredList = new ArrayList<>();

    public AutoCompleteAdapter(@NonNull Context context, @NonNull List<ColumnClass> values) {
        super(context, 0, values);
        this.mValues = values;
    }

    public void setData(List<ColumnClass> list) {
        synchronized (mValues) {
            mValues.clear();
            mValues.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filteredList.size();
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return new StringFilter(this, mValues);
    }

    @Nullable
    @Override
    public ColumnClass getItem(int position) {
        return filteredList.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        final ColumnClass columnClass = filteredList.get(position);
        View listItem = LayoutInflater.from(getContext()).inflate(R.layout.auto_complete_row, parent, false);
        TextView txt = listItem.findViewById(R.id.txt);
        txt.setText(columnClass.displayField);
        return listItem;
    }

    private static class StringFilter extends Filter {
        AutoCompleteAdapter adapter;
        List<ColumnClass> originalList;
        List<ColumnClass> filteredList;

        StringFilter(AutoCompleteAdapter adapter, List<ColumnClass> originalList) {
            this.adapter = adapter;
            this.originalList = originalList;
            this.filteredList = new ArrayList<>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            Log.d(TAG, "performFiltering: ");
            if (filteredList != null) {
                // A new list on each run means the list handed to an earlier publish is not added
                // to again.
                filteredList = new ArrayList<>();
            }
            final FilterResults results = new FilterResults();
            synchronized (originalList) {
                if ((constraint == null || constraint.length() == 0) && (filteredList != null && originalList != null)) {
                    // Null or empty text matches every entry.
                    filteredList.addAll(originalList);
                } else {
                    // The typed text is trimmed and lowercased, but displayField is only
                    // lowercased. For example, "  ab " becomes "ab" and matches "Tab".
                    final String filterPattern = constraint.toString().toLowerCase().trim();

                    for (final ColumnClass columnClass : originalList) {
                        if (columnClass.displayField.toLowerCase().contains(filterPattern)) {
                            filteredList.add(columnClass);
                        }
                    }
                }
            }
            results.values = filteredList;
            results.count = filteredList == null ? 0 : filteredList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            try {
                // The list is cleared first, so a null results.values makes addAll throw. The
                // exception is caught and the list is left empty.
                adapter.filteredList.clear();
                //noinspection unchecked
                adapter.filteredList.addAll((List<ColumnClass>) results.values);

            } catch (Exception e) {
                Log.e(TAG, "publishResults: result is null");
            }
            adapter.notifyDataSetChanged();
        }
    }
}
