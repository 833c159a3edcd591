/*
 * A BottomSheetDialog that also carries a column index, which callers set and read through
 * setColumn and getColumn. The three constructors only forward to the matching superclass
 * constructors.
 */
package com.solrania.snapnload.extraction;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class VerificationBottomSheetDialog extends BottomSheetDialog {

    public VerificationBottomSheetDialog(@NonNull Context context) {
        super(context);
    }

    public VerificationBottomSheetDialog(@NonNull Context context, int theme) {
        super(context, theme);
    }

    protected VerificationBottomSheetDialog(@NonNull Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Stays 0 until setColumn is called.
     */
    private int column;

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }
}
