/*
 * Swaps the verification table to the next column once the outgoing animation ends. The handler
 * clears the table and resets the vertical scroll. It then rebuilds the rows for
 * nextColumnToVerify, hands the values of the column being left to the parent, records the new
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

class NextColumnAnimationListener implements Animation.AnimationListener {
    private TableLayout nextTableLayout;
    private View dialogView;
    private boolean verifyMode;
    private int nextColumnToVerify;
    private BottomSheetDialog mBottomSheetDialog;
    private int column;
    private List editColDataModel;
    private TranslateAnimation columnAnimation;
    final  EditClickListener parent;

    NextColumnAnimationListener(EditClickListener this$1, TableLayout nextTableLayout, View dialogView, boolean verifyMode, int nextColumnToVerify, BottomSheetDialog
            mBottomSheetDialog, int column, List editColDataModel, TranslateAnimation columnAnimation) {
        this.parent = this$1;
        this.nextTableLayout = nextTableLayout;
        this.dialogView = dialogView;
        this.verifyMode = verifyMode;
        this.nextColumnToVerify = nextColumnToVerify;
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
        nextTableLayout.removeAllViews();
        NestedScrollView nestedScrollView = (dialogView.findViewById(R.id.scroll_edit_table_vertical));
        if (nestedScrollView != null)
            nestedScrollView.scrollTo(0, 0);
        parent.populateColumnSpecificViewsForVerification(verifyMode, nextColumnToVerify, dialogView, nextTableLayout, mBottomSheetDialog);
        parent.updateVerifiedColumnValues(verifyMode, column, editColDataModel);
        // Derived from column: leaving column 2 stores 3.
        parent.fragment.currentSelectedCoulmn = column + 1;
        // Starting the second animation on the refilled layout brings the new column in.
        nextTableLayout.startAnimation(columnAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
