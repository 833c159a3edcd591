/*
 * Swaps the verification table to the previous column once the outgoing animation ends. The
 * handler clears the table and resets the vertical scroll. It then rebuilds the rows for
 * previousColumnToVerify, hands the values of the column being left to the parent, records the new
 * selected column and starts the incoming animation on the same table.
 */
package com.solrania.snapnload.extraction;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TableLayout;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.solrania.snapnload.R;

import java.util.List;

class PreviousColumnAnimationListener implements Animation.AnimationListener {
    private TableLayout mTableLayout;
    private View dialogView;
    private boolean verifyMode;
    private int previousColumnToVerify;
    private BottomSheetDialog mBottomSheetDialog;
    private int column;
    private List editColDataModel;
    private TranslateAnimation columnAnimation;
    final  EditClickListener parent;

    PreviousColumnAnimationListener(EditClickListener this$1, TableLayout mTableLayout, View dialogView, boolean verifyMode, int previousColumnToVerify, BottomSheetDialog
            mBottomSheetDialog, int column, List editColDataModel, TranslateAnimation columnAnimation) {
        this.parent = this$1;
        this.mTableLayout = mTableLayout;
        this.dialogView = dialogView;
        this.verifyMode = verifyMode;
        this.previousColumnToVerify = previousColumnToVerify;
        this.mBottomSheetDialog = mBottomSheetDialog;
        this.column = column;
        this.editColDataModel = editColDataModel;
        this.columnAnimation = columnAnimation;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

        // Rows are cleared before repopulating so the new column's views do not stack under the
        // old ones, and the scroll reset makes the new column start at its first row.
        mTableLayout.removeAllViews();
        NestedScrollView nestedScrollView = (dialogView.findViewById(R.id.scroll_edit_table_vertical));
        if (nestedScrollView != null)
            nestedScrollView.scrollTo(0, 0);
        parent.populateColumnSpecificViewsForVerification(verifyMode, previousColumnToVerify, dialogView, mTableLayout, mBottomSheetDialog);
        parent.updateVerifiedColumnValues(verifyMode, column, editColDataModel);
        // Derived from column: leaving column 2 stores 1.
        parent.fragment.currentSelectedCoulmn = column - 1;
        // Starting the second animation on the refilled layout brings the new column in.
        mTableLayout.startAnimation(columnAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
