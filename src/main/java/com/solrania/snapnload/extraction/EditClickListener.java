/*
 * Builds and drives the bottom sheet in which one column of the analysed table is reviewed and
 * edited. onClick resolves a tapped cell to a scanned column, and setupColumnBottomSheet inflates
 * the sheet. populateColumnSpecificViewsForVerification then fills it with one row per scanned
 * table row, each holding an input chosen by the column's data type and either the cropped cell
 * image (OCR mode) or a label from the first sticky column. Text watchers and spinner listeners
 * write edits straight into the CellDataModel objects. The close, previous and next buttons first
 * pass showFormValidationError and then push the column to the owner fragment. In verify mode,
 * updateVerifiedColumnValues advances owner.verifiedTillColumn and, after the last column, ends
 * verification.
 */
package com.solrania.snapnload.extraction;

import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.solrania.forms.utils.TemporalUnit;
import com.solrania.snapnload.R;
import com.solrania.snapnload.inputfields.InputFieldUtils;
import com.solrania.snapnload.ocr.manager.ProcessCellCallable;
import com.solrania.snapnload.ocr.model.CellDataModel;
import com.solrania.snapnload.ocr.model.ColumnClass;
import com.solrania.snapnload.ocr.model.ValidationModel;
import com.solrania.snapnload.util.ViewUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * @class EditClickListener
 * @description {
 * <p>
 * Click listener for display of the bottom sheet and interaction of the fragment
 * with dialogs while verifying/editing the table
 * <p>
 * }
 */
 class EditClickListener implements VerificationButtonOnClickListener {
    /**
     * Fragment whose schema, table models, table layout and dialog fields this listener reads and
     * changes; the listener keeps no table data of its own apart from shownColumn.
     */
    final TableAnalysisFragment owner;
    /** owner, under the name the column listeners use. */
    final TableAnalysisFragment fragment;
    /** Column currently shown in the sheet. */
    private int shownColumn;

    /**
     * @constructor
     * @description {
     * <p>
     * constructor to be instantiated by the parent owner
     * <p>
     * }
     */
    EditClickListener(TableAnalysisFragment parentOwner) {
        // Both fields refer to the same fragment instance, so state written through one is seen
        // through the other.
        this.owner = parentOwner;
        this.fragment = parentOwner;
    }

    /**
     * @param view
     * @description {
     * <p>
     * Click listener on every button provided to verify the table with row key
     * and col key set to the row and col of the cell
     * <p>
     * }
     */
    public void onClick(View view) {
        // Any failure while reading the tags or building the sheet is caught below, so a bad tap
        // only logs and shows nothing.
        try {
            // enter edit mode
            boolean isVerifyMode = Objects.equals(owner.tableLayout.getTag(R.string.table_verify_mode), true);
            // The row tag is one higher than the model row index, so a tag of 0 gives -1, which
            // fails the row > -1 test below.
            final int row = (int) view.getTag(R.string.view_row_key) - 1;
            int col = (int) view.getTag(R.string.view_col_key);

            // In verify mode a tap on an unscanned column moves forward to the next scanned one;
            // for example, with columns 2 and 3 unscanned and 4 scanned, a tap on column 2 opens
            // column 4.
            if (!owner.pageSchemaModel.shouldScanColumn(col) && isVerifyMode) {
                // The loop stops at getNumColumns() at the latest, so col can end one past the
                // last column index when no later column is scanned.
                while (!owner.pageSchemaModel.shouldScanColumn(col) && col < owner.pageSchemaModel.getNumColumns()) {
                    col++;
                }
            }

            // A tap in column 0 of a scanned data row opens nothing; any other tap opens the sheet
            // only if the resolved column is scanned.
            if (col == 0 && row > -1 && owner.pageSchemaModel.shouldScanRow(row)) {
                // first column of a scanned row: no column sheet is shown
            } else if (owner.pageSchemaModel.shouldScanColumn(col)) {
                // A new sheet object is created on each accepted click; the previous one is not
                // reused.
                setupColumnBottomSheet(isVerifyMode, col, new VerificationBottomSheetDialog(owner.getContext()));
            }
        } catch (Exception e) {
            // A missing row or column tag makes the int cast unbox null and throw, which lands
            // here and is only logged.
            Log.e(TableAnalysisFragment.LOG_TAG, "Exception in editClickListener", e);
        }
    }

    /**
     * Tapping the cell image cycles through the OCR candidates: the first match moves to the end
     * and the spinner selects the new head. For example, matches [A, B, C] become [B, C, A] and
     * the spinner jumps to B's index in the column's class list.
     */
    private void setupImageClickListener(ImageView cellImage, Spinner editText, CellDataModel data) {
        // The class list is looked up once, when the row is built, and the click lambda keeps that
        // reference.
        List<ColumnClass> possibleValues = owner.getColClasses(data.row, data.column);

        cellImage.setOnClickListener(v -> {
            if (possibleValues != null && data.hasMatches()) {
                ColumnClass value = data.matches.pop();
                data.matches.offerLast(value);
                editText.setSelection(possibleValues.indexOf(data.matches.get(0)));
            }
        });
    }

    /**
     * @param isVerifying
     * @param col         Set up the column verification bottom sheet
     * @param colVerificationBSheet the sheet to fill and show
     * @description {
     * <p>
     * Sets up the bottom sheet for displaying the column values to the user to verify
     * <p>
     * }
     */
    final void setupColumnBottomSheet(boolean isVerifying, final int col, final VerificationBottomSheetDialog colVerificationBSheet) {
        // The sheet records which column it was opened for; later swipes change shownColumn, not
        // this value.
        colVerificationBSheet.setColumn(col);
        View view = owner.getActivity().getLayoutInflater().inflate(R.layout.dialog_bottom_col_sheet, null);
        hideKeyboardOnTouchOutside(view);

        // Outside touches and the back key cannot dismiss the sheet, so it closes only through the
        // close button or the last column's next button, and both of those run validation first.
        colVerificationBSheet.setCanceledOnTouchOutside(false);
        colVerificationBSheet.setCancelable(false);
        colVerificationBSheet.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        if (view.findViewById(R.id.dialog_sheet_close_button) != null) {
            view.findViewById(R.id.dialog_sheet_close_button).setOnClickListener(v -> {
                // Reads shownColumn at click time rather than col, because the swipe buttons may
                // have replaced the sheet's content with another column since it opened.
                final int shownCol = shownColumn;
                // On a validation failure the sheet stays open, and the error is shown inline or
                // in a dialog.
                if (!showFormValidationError(colVerificationBSheet, shownCol, (TableLayout) view.findViewById(R.id.bottom_dialog_table), owner.tableDataModel.getColumnDataModels(shownCol))) {
                    return;
                }
                colVerificationBSheet.cancel();
                // If the owner has a different column marked as selected (not -1), that column is
                // pushed and the mark is reset to -1; otherwise the shown column's models are
                // pushed back into the main table.
                if (owner.currentSelectedCoulmn != -1 && shownCol != owner.currentSelectedCoulmn) {
                    owner.updateColumn(owner.currentSelectedCoulmn, owner.tableDataModel.getColumnDataModels(owner.currentSelectedCoulmn));
                    owner.currentSelectedCoulmn = -1;
                } else {
                    owner.updateColumn(shownCol, owner.tableDataModel.getColumnDataModels(shownCol));
                }
                // Clearing the verify flag means the next tap in onClick no longer skips forward
                // to scanned columns.
                owner.tableLayout.setTag(R.string.table_verify_mode, false);
            });
        }

        // Content is filled before setContentView, so the sheet is first shown with its rows and
        // swipe buttons already wired.
        populateColumnSpecificViewsForVerification(isVerifying, col, view, (TableLayout) view.findViewById(R.id.bottom_dialog_table), colVerificationBSheet);
        colVerificationBSheet.setContentView(view);
        // Resizing both the sheet window and the activity window lets the keyboard push the rows
        // up instead of covering the inputs; this replaces the mode set when the sheet was first
        // configured.
        colVerificationBSheet.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        owner.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //Display the bottom sheet
        owner.bottomSheetDialog = colVerificationBSheet;
        // The owner keeps a reference to this sheet in bottomSheetDialog before it is shown.
        colVerificationBSheet.show();
    }

    /**
     * @param isVerifyMode
     * @param col
     * @param bottomSheet
     * @param tableLayout  Sets up the values for the verification section of the bottom sheet
     * @description {
     * <p>
     * Sets up the required table and views for verifying the column
     * <p>
     * }
     */
    final void populateColumnSpecificViewsForVerification(boolean isVerifyMode, int col, View bottomSheet, TableLayout tableLayout, BottomSheetDialog colVerificationBSheet) {
        // Set on the first fill and on every swipe refill, so the close button always validates
        // and saves the column the user is looking at.
        shownColumn = col;
        TextView colHeading = bottomSheet.findViewById(R.id.dialog_bottom_sheet_col_heading);
        String heading = owner.pageSchemaModel.getColumnHeading(col);
        colHeading.setText(heading);
        // Shows the one-based column number against the total; for column index 2 of 5 columns the
        // format receives 3 and 5.
        setPageIndexMessage(col, bottomSheet.findViewById(R.id.column_count));
        // The list holds the model of every row in row order, including unscanned rows, while the
        // table gets views only for scanned rows. That list is what validation and updateColumn
        // receive.
        List<CellDataModel> columnDataModels = new ArrayList<>();
        for (int row = 0; row < owner.tableDataModel.getTableSize(); row++) {
            // A row that fails to build, for example a date that does not parse, is logged and
            // skipped, and the remaining rows are still built.
            try {
                CellDataModel cellDataModel = owner.tableDataModel.getCellDataModelForRowAndCol(row, col);
                // The untouched copy of the cell is kept so the change listener can tell real
                // edits from text typed back to the original.
                CellDataModel originalDataModel = owner.originalDataModel.getCellDataModelForRowAndCol(row, col);
                columnDataModels.add(cellDataModel);
                if (shouldScanCell(col, row)) {
                    tableLayout.addView(getTableRow(col, row, cellDataModel, originalDataModel));
                }
            } catch (Exception ex) {
                Log.e(TableAnalysisFragment.LOG_TAG, "Exception in editClickListener while generating row: " + row, ex);
            }
        }
        // The swipe buttons are rebound on every fill, so after a swipe they point at the
        // neighbours of the new column.
        setupColumnLeftSwipeMechanism(isVerifyMode, bottomSheet, col, tableLayout, columnDataModels, colVerificationBSheet);
        setupColumnRightSwipeMechanism(isVerifyMode, bottomSheet, col, tableLayout, columnDataModels, colVerificationBSheet);
    }

    /**
     * Builds one sheet row. In OCR mode child 0 is the cropped cell image, and otherwise it is the
     * first sticky column's text. Either way child 0 is followed by the editor, and
     * showFormValidationError relies on that child order.
     */
    private TableRow getTableRow(int col, int row, CellDataModel data, CellDataModel originalData) throws ParseException {
        TableRow rowView = new TableRow(owner.getContext());

        View editText = getViewForDataType(owner.pageSchemaModel.getDataTypeForColumn(col), data);

        // Display text of the row's first sticky column, or empty when that cell is missing; it is
        // handed to the change listener as the row key.
        CellDataModel cellDataModel = owner.tableDataModel.getCellDataModelForRowAndCol(row, owner.pageSchemaModel.getFirstStickyColumn());
        String key = cellDataModel != null ? cellDataModel.displayField : "";
        setupOnDataChangedListener(editText, owner.pageSchemaModel.getDataTypeForColumn(col), data, originalData, col, key);

        // In OCR mode the cropped cell image goes in front of the editor so the user can compare
        // it with the recognised value.
        if (owner.isModeWithOCR()) {
            ImageView cellImage = new ImageView(owner.getContext());
            cellImage.setLayoutParams(ViewUtil.getLayoutParamsForTableRow(owner.getContext(), R.dimen.cell_image_width, R.dimen.cell_image_height));
            // getOCRBitmap returns null when cropping fails; that row then holds only the editor
            // and is skipped by validation, which needs at least two children.
            Bitmap bitmap = getOCRBitmap(col, row, owner.mListener.getOriginalTableMat(), cellImage);
            if (bitmap != null) {
                cellImage.setImageBitmap(bitmap);
                addCellsToRow(rowView, cellImage, editText);
            } else {
                addCellsToRow(rowView, editText);
            }
            setBackgroundForViews(R.drawable.cell_bg, rowView, editText, (View) cellImage);
            // Only candidate spinners get the image tap, which cycles through the OCR matches.
            if (editText instanceof Spinner) {
                setupImageClickListener(cellImage, (Spinner) editText, data);
            }

            owner.stylizeCellTextView(owner.getContext().getResources().getDimension(R.dimen.edit_table_cell_font), R.dimen.cell_padding, R.dimen.cell_width, R.dimen.cell_height, editText);

        } else if (owner.isModeWithoutOCR()) {
            // Without OCR and with a sticky column, the sticky value is shown as a label sized
            // like the cell image, so rows line up the same way in both modes.
            if (owner.pageSchemaModel.getFirstStickyColumn() > -1) {
                cellDataModel = owner.tableDataModel.getCellDataModelForRowAndCol(row, owner.pageSchemaModel.getFirstStickyColumn());
                AppCompatTextView colValueView = new AppCompatTextView(owner.getContext());
                colValueView.setWidth(owner.getContext().getResources().getDimensionPixelSize(R.dimen.cell_image_width));
                colValueView.setHeight(owner.getContext().getResources().getDimensionPixelSize(R.dimen.cell_image_height));
                colValueView.setText(cellDataModel.displayField);
                addCellsToRow(rowView, colValueView, editText);
                setBackgroundForViews(R.drawable.cell_bg, rowView, editText, colValueView);
                owner.stylizeCellTextView(owner.getContext().getResources().getDimension(R.dimen.table_cell_font), R.dimen.cell_padding, R.dimen.cell_width, R.dimen.cell_height, colValueView, editText);
            } else {
                // With no sticky column the row holds only the editor, so validation skips it as
                // well.
                rowView.addView(editText);
            }
        }
        // Styling and background are applied to the editor in every mode after the branch above.
        owner.stylizeCellTextView(owner.getContext().getResources().getDimension(R.dimen.edit_table_cell_font), R.dimen.cell_padding, R.dimen.cell_width, R.dimen.cell_height, editText);
        setBackgroundForViews(R.drawable.cell_bg, rowView, editText);
        // Compares against the original using the column's data type, so cells edited earlier stay
        // highlighted when the sheet is reopened or swiped back to.
        boolean isCellUpdated = !data.isSameAs(owner.originalDataModel.getCellDataModelForRowAndCol(row, col), owner.pageSchemaModel.getDataTypeForColumn(col));
        if (isCellUpdated) {
            owner.highlightEditedCell(editText);
        }

        return rowView;
    }

    /**
     * Shows the previous button only when a scanned column exists before col. A click validates
     * the current column and slides the content right over 250 ms. Once the slide ends it saves
     * the column, rebuilds the same table for the previous column, and slides the content in from
     * the left.
     */
    private void setupColumnLeftSwipeMechanism(final boolean isVerifying, final View bottomSheet, final int col, final TableLayout tableLayout, final List<CellDataModel> columnDataModel, final BottomSheetDialog colVerificationBSheet) {
        ImageButton imgPrev = bottomSheet.findViewById(R.id.swipe_prev_col_btn);
        // getPreviousColumnToVerify returns -1 when there is no earlier scanned column, which
        // hides the button.
        int prevColToVerify = getPreviousColumnToVerify(col);
        if (prevColToVerify < 0 || prevColToVerify >= owner.pageSchemaModel.getNumColumns()) {
            imgPrev.setVisibility(View.GONE);
        } else {
            imgPrev.setVisibility(View.VISIBLE);
            imgPrev.setOnClickListener((view) -> {
                if (!showFormValidationError(colVerificationBSheet, col, tableLayout, columnDataModel)) {
                    return;
                }

                // The width is read at click time, so the slide distance follows the table's
                // current layout.
                TranslateAnimation outAnim = new TranslateAnimation(0, tableLayout.getWidth(), 0, 0);
                outAnim.setDuration(250);

                TranslateAnimation inAnim = new TranslateAnimation(-tableLayout.getWidth(), 0, 0, 0);
                inAnim.setDuration(250);

                //Old table will be slid to the right and the same table will be replaced
                outAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The old column is saved (and in verify mode marked verified) before its
                        // views are removed, so edits are stored before the rows are rebuilt for
                        // the new column.
                        updateVerifiedColumnValues(isVerifying, col, columnDataModel);
                        tableLayout.removeAllViews();
                        // Refilling updates shownColumn and rebinds both swipe buttons for the new
                        // column.
                        populateColumnSpecificViewsForVerification(isVerifying, prevColToVerify, bottomSheet, tableLayout, colVerificationBSheet);
                        if (tableLayout.getParent() instanceof View) {
                            ((View) tableLayout.getParent()).startAnimation(inAnim);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // The column switch happens only in onAnimationEnd, so it depends on this
                // animation being started on a View parent.
                if (tableLayout.getParent() != null && tableLayout.getParent() instanceof View)
                    ((View) tableLayout.getParent()).startAnimation(outAnim);

            });
        }
    }

    /**
     * Mirrors the previous-button logic moving forward. When no later scanned column exists, the
     * button stays visible only on the very last column index, where it validates, saves and
     * closes the sheet instead of sliding.
     */
    private void setupColumnRightSwipeMechanism(final boolean isVerifying, final View bottomSheet, final int col, final TableLayout tableLayout, final List<CellDataModel> columnDataModel, final BottomSheetDialog colVerificationBSheet) {
        ImageButton imgNext = bottomSheet.findViewById(R.id.swipe_next_col_btn);
        int nextColToVerify = getNextColumnToVerify(col, owner.pageSchemaModel.getNumColumns());

        if (nextColToVerify < 0 || nextColToVerify >= owner.pageSchemaModel.getNumColumns()) {
            // For example, with 5 columns the button on column 4 closes the sheet, while a column
            // followed only by unscanned columns gets no next button.
            if (col == owner.pageSchemaModel.getNumColumns() - 1) {
                //Last column: Show next button to close the sheet instead
                imgNext.setVisibility(View.VISIBLE);
                imgNext.setOnClickListener(v -> {
                    if (!showFormValidationError(colVerificationBSheet, col, tableLayout, columnDataModel)) {
                        return;
                    }

                    updateVerifiedColumnValues(isVerifying, col, columnDataModel);
                    colVerificationBSheet.cancel();
                });
            } else {
                imgNext.setVisibility(View.GONE);
            }

            // Returning here keeps the sliding listener below from replacing the close listener or
            // being attached to a hidden button.
            return;
        } else {
            imgNext.setVisibility(View.VISIBLE);
        }


        imgNext.setOnClickListener(v -> {

            if (!showFormValidationError(colVerificationBSheet, col, tableLayout, columnDataModel)) {
                return;
            }

            // The old content slides out to the left and the new column slides in from the right,
            // opposite to the previous button.
            TranslateAnimation outAnim = new TranslateAnimation(0, -tableLayout.getWidth(), 0, 0);
            outAnim.setDuration(250);

            TranslateAnimation inAnim = new TranslateAnimation(tableLayout.getWidth(), 0, 0, 0);
            inAnim.setDuration(250);

            //Old table will be slid to the left and the same table will be replaced
            outAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    updateVerifiedColumnValues(isVerifying, col, columnDataModel);
                    tableLayout.removeAllViews();
                    populateColumnSpecificViewsForVerification(isVerifying, nextColToVerify, bottomSheet, tableLayout, colVerificationBSheet);
                    if (tableLayout.getParent() instanceof View) {
                        ((View) tableLayout.getParent()).startAnimation(inAnim);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            if (tableLayout.getParent() != null && tableLayout.getParent() instanceof View)
                ((View) tableLayout.getParent()).startAnimation(outAnim);

        });
    }

    /**
     * Returns true when the column may be left. On failure it shows one error and returns false:
     * either an inline message on the first failing row's input, or a dialog when a mandatory
     * column is entirely empty.
     */
    private boolean showFormValidationError(BottomSheetDialog colVerificationBSheet, int col, TableLayout tableLayout, List<CellDataModel> columnDataModel) {
        List<ValidationModel> validationModels = owner.pageSchemaModel.getValidationForColumn(col);
        boolean isOptional = owner.pageSchemaModel.isOptional(col);

        // true once any cell of the column holds a value
        boolean nullValue = false;
        // Every model is checked, including unscanned rows, so a value in a hidden row also counts
        // as the column having content.
        for (int i = 0; i < columnDataModel.size(); i++) {
            String lastValue = columnDataModel.get(i).value;
            if (lastValue != null && !lastValue.isEmpty()) {
                nullValue = true;
            }
        }
        // With no validation rules only the mandatory check applies. For example, a non-optional
        // column whose values are all null or "" fails, while a single non-empty value passes.
        if (validationModels == null) {
            if (!isOptional && !nullValue) {
                String requiredTableError = owner.getString(R.string.form_table_mandatory_error);
                // Only this branch also sends the message to the domain log; the mandatory failure
                // at the end shows the dialog without logging.
                owner.domainKnowledgeInterface.log(TableAnalysisFragment.LOG_TAG, requiredTableError);
                owner.showErrorConfirmationDialog(owner.getString(R.string.error_title), requiredTableError, colVerificationBSheet, col);
                return false;
            } else {
                return true;
            }

        }

        // Each table child is read alongside the cell model of its scanned row. Child 0 gives the
        // row heading (in OCR mode it is the cell's image, and the heading is empty), and child 1
        // is the input that receives the error. Rows with a single child are not checked.
        int tableRowIndex = 0;
        for (int i = 0; i < columnDataModel.size(); i++) {
            if (!shouldScanCell(col, i)) {
                continue;
            }
            // tableRowIndex advances only for scanned rows, which keeps table children aligned
            // with model indexes; with row 1 unscanned, models 0, 2 and 3 map to children 0, 1 and
            // 2.
            TableRow tableRow = (TableRow) tableLayout.getChildAt(tableRowIndex++);
            // Rows missing from the table, or holding only the editor, are not validated.
            if (tableRow != null && tableRow.getChildCount() > 1) {
                View view = tableRow.getChildAt(1);
                String rowHeading = tableRow.getChildAt(0) instanceof TextView ? ((TextView) tableRow.getChildAt(0)).getText().toString() : "";
                String value = columnDataModel.get(i).value;
                String colHeading = owner.pageSchemaModel.getColumnHeading(col);

                // DATE and MONTH columns go through the date validator at day precision; every
                // other type uses the general table validator. Both receive !isOptional as the
                // required flag.
                if (owner.pageSchemaModel.getDataTypeForColumn(col).equals("DATE") || owner.pageSchemaModel.getDataTypeForColumn(col).equals("MONTH")) {
                    InputFieldUtils.InputFieldValidationResponse validationResponse = InputFieldUtils.isTableDateMonthValid(owner.getActivity(), owner.formViewModel, validationModels, colHeading, owner.pageSchemaModel.getDataTypeForColumn(col), rowHeading, !isOptional,
                            value, TemporalUnit.DAY, owner.domainKnowledgeInterface);
                    // The first failing row stops the check and keeps the sheet in place; later
                    // rows are checked again on the next attempt.
                    if (!validationResponse.isSuccess) {
                        showTableViewError(view, validationResponse.inlineMessage);
                        // Only the date branch moves focus to the failing input.
                        view.requestFocus();
                        return false;
                    } else {
                        //Clear previous
                        ((AppCompatEditText) view).setError(null);
                    }
                } else {
                    // Passing rows have any earlier inline error cleared, so messages from a
                    // previous attempt disappear once the value is fixed.
                    InputFieldUtils.InputFieldValidationResponse tableValidationResponse = InputFieldUtils.isTableValid(owner.getActivity(), owner.formViewModel, colHeading, owner.pageSchemaModel.getDataTypeForColumn(col), rowHeading, !isOptional, validationModels,
                            value, owner.domainKnowledgeInterface);
                    if (!tableValidationResponse.isSuccess) {
                        showTableViewError(view, tableValidationResponse.inlineMessage);
                        return false;
                    } else {
                        //Clear previous
                        showTableViewError(view, null);
                    }
                }
            }
        }

        // Repeats the mandatory check after row validation, so a column that has rules but only
        // empty values still fails.
        if (!isOptional && !nullValue) {
            String requiredTableError = owner.getString(R.string.form_table_mandatory_error);
            owner.showErrorConfirmationDialog(owner.getString(R.string.error_title), requiredTableError, colVerificationBSheet, col);
            return false;
        }

        return true;
    }

    /**
     * A null value clears the error. AppCompatEditText does not extend AppCompatTextView, so each
     * needs its own branch, and other views such as a Spinner get no message.
     */
    private void showTableViewError(View view, String value) {
        if (view instanceof AppCompatTextView) {
            ((AppCompatTextView) view).setError(value);
        } else if (view instanceof AppCompatEditText) {
            ((AppCompatEditText) view).setError(value);
        }

    }

    /**
     * Returns the nearest scanned column before col, or -1. For example, from col 2 with column 1
     * unscanned and column 0 scanned, the loop moves col to 1 and nextVerifiedCol to 0, and 0 is
     * returned.
     */
    private int getPreviousColumnToVerify(int col) {
        if (col > 0) {
            // Get the prev valid column
            if (owner.pageSchemaModel.shouldScanColumn(col - 1)) {
                return col - 1;
            } else {
                // Walk back to the previous valid column
                int nextVerifiedCol = col - 1;
                while (!owner.pageSchemaModel.shouldScanColumn(nextVerifiedCol) && col >= 0) {
                    col--;
                    nextVerifiedCol = col - 1;
                }
                // Requires col > 0 after the walk, so a search that runs down to the first column
                // returns -1.
                if (col > 0 && owner.pageSchemaModel.shouldScanColumn(nextVerifiedCol)) {
                    return nextVerifiedCol;
                }
            }
        }

        return -1;
    }

    /**
     * Returns the nearest scanned column after col, or -1. For example, from col 1 of 5 with
     * column 2 unscanned and 3 scanned, the loop moves col to 2 and nextVerifiedCol to 3, and 3 is
     * returned.
     */
    private int getNextColumnToVerify(int col, int numColumns) {
        if (col < numColumns - 1) {
            // Get the next valid column
            if (owner.pageSchemaModel.shouldScanColumn(col + 1)) {
                return col + 1;
            } else {
                // Walk forward to the next valid column
                int nextVerifiedCol = col + 1;
                while (!owner.pageSchemaModel.shouldScanColumn(nextVerifiedCol) && col < numColumns) {
                    col = nextVerifiedCol;
                    nextVerifiedCol = col + 1;
                }
                // A walk past the last index fails the bound check and yields -1.
                if (nextVerifiedCol < numColumns && owner.pageSchemaModel.shouldScanColumn(nextVerifiedCol)) {
                    return nextVerifiedCol;
                }
            }
        }

        return -1;
    }

    /**
     * Only the row's scan flag decides; the column argument does not affect the result.
     */
    private boolean shouldScanCell(int col, int row) {
        return owner.pageSchemaModel.shouldScanRow(row);
    }

    private void hideActionButtonLayout(View view) {
        view.setVisibility(View.GONE);
    }

    private void showActionButtonLayout(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Pushes the column's models into the main table. In verify mode it also marks the header cell
     * as verified and advances verifiedTillColumn past any following unscanned columns.
     */
    final void updateVerifiedColumnValues(boolean isVerifying, int col, List<CellDataModel> columnDataModel) {
        owner.updateColumn(col, columnDataModel);

        //For Verification
        if (isVerifying) {
            // Child 0 of the main table is the header row, and its child index is the column
            // index.
            TableRow columnHeader = (TableRow) owner.tableLayout.getChildAt(0); //Column header
            columnHeader.getChildAt(col).setTag(R.string.verified_status, true);
            owner.verifiedTillColumn = col;

            // For example, after verifying column 2 with column 3 unscanned and column 4 scanned,
            // verifiedTillColumn stops at 3.
            while (!owner.pageSchemaModel.shouldScanColumn(owner.verifiedTillColumn + 1) && owner.verifiedTillColumn < owner.pageSchemaModel.getNumColumns())
                owner.verifiedTillColumn++;

            // While a column remains after verifiedTillColumn, verify mode stays on, so the next
            // tap in onClick continues verification; otherwise the proceed button and feedback
            // dialog are shown.
            if (owner.verifiedTillColumn + 1 < owner.pageSchemaModel.getNumColumns()) {
                //Next Column to be verified
                owner.tableLayout.setTag(R.string.table_verify_mode, true);
            } else {
                //Verification complete
                owner.hideVerifyButtonAndShowProceedButton();
                // The elapsed verification time in milliseconds is passed to the feedback dialog.
                owner.showFeedbackDialog(owner.tableDataModel, owner.originalDataModel, owner.feedbackModel, System.currentTimeMillis() - owner.verificationStartTime);
            }
        }
    }

    /**
     * Crops the cell from the original table image using the owner's points matrix and erodes it
     * in place with a 3x3 rectangle, which thickens dark strokes on a light background. It then
     * copies the result into an RGB_565 bitmap; any failure is logged and gives null.
     */
    private Bitmap getOCRBitmap(int col, int row, final Mat originalTableMat, ImageView cellDisplayImage) {
        try {
            final Mat cellImage;
            cellImage = ProcessCellCallable.getCellMat(owner.pointsMatrix, originalTableMat, col, row);
            Mat erodeElement = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(3, 3));
            Imgproc.erode(cellImage, cellImage, erodeElement);
            // The bitmap is created with the Mat's size, which matToBitmap requires.
            Bitmap cellBitmap = Bitmap.createBitmap(cellImage.width(), cellImage.height(), Bitmap.Config.RGB_565);
            Utils.matToBitmap(cellImage, cellBitmap);
            // The native Mat is released once its pixels are copied into the bitmap.
            cellImage.release();
            return cellBitmap;
        } catch (Exception ex) {
            owner.domainKnowledgeInterface.log(TableAnalysisFragment.LOG_TAG, ex.getMessage());
            return null;
        }
    }

    /**
     * Same crop and erosion as getOCRBitmap, but it sets the image directly; on failure the
     * ImageView keeps whatever it showed before.
     */
    private void setDisplayBitmapForCell(int col, int row, Mat originalTableMat, ImageView imageView) {
        try {
            final Mat cellImage;
            cellImage = ProcessCellCallable.getCellMat(owner.pointsMatrix, originalTableMat, col, row);

            // Erosion
            Mat erodeElement = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(3, 3));
            Imgproc.erode(cellImage, cellImage, erodeElement);
            Bitmap cellBitmap = Bitmap.createBitmap(cellImage.width(), cellImage.height(), Bitmap.Config.RGB_565);
            Utils.matToBitmap(cellImage, cellBitmap);
            cellImage.release();
            imageView.setImageBitmap(cellBitmap);
        } catch (Exception ex) {
            owner.domainKnowledgeInterface.log(TableAnalysisFragment.LOG_TAG, ex.getMessage());
        }
    }

    /**
     * Each view gets its own getDrawable call rather than sharing one drawable object.
     */
    private void setBackgroundForViews(int drawableRes, View... views) {
        for (View view : views) {
            view.setBackground(ContextCompat.getDrawable(owner.getContext(), drawableRes));
        }
    }

    /**
     * Views are added in argument order, which becomes their child order in the row.
     */
    private void addCellsToRow(TableRow tableRow, View... views) {
        if (views != null) {
            for (View view : views) {
                tableRow.addView(view);
            }
        }
    }

    /**
     * Picks the editor by data type. Only TEXT, NUMBER, DECIMAL and DATE get special views; any
     * other type, MONTH included, gets a plain edit text. A date that does not parse propagates a
     * ParseException.
     */
    private View getViewForDataType(String dataType, CellDataModel cellDataModel) throws ParseException {
        View editText;
        if (dataType.equals("TEXT")) {
            editText = getDataViewForTextType(dataType, cellDataModel);
        } else if (dataType.equals("NUMBER")) {
            editText = getDataViewForNumberType(cellDataModel);
        } else if (dataType.equals("DECIMAL")) {
            editText = getDataViewForDecimalType(cellDataModel);
        } else if (dataType.equals("DATE")) {
            editText = getDataViewForDateType(cellDataModel);
        } else {
            editText = new AppCompatEditText(owner.getContext());
            ((EditText) editText).setText(cellDataModel.value);
        }
        return editText;
    }

    /**
     * The date cell cannot be typed into; tapping opens a date picker and the chosen date is
     * written as yyyy-MM-dd. That text change fires the watchers from setupOnDataChangedListener,
     * which update the model.
     */
    private View getDataViewForDateType(CellDataModel cellDataModel) throws ParseException {
        View editText;
        editText = new AppCompatEditText(owner.getContext());
        editText.setClickable(true);
        ((AppCompatEditText) editText).setText(cellDataModel.value);
        ((AppCompatEditText) editText).setInputType(InputType.TYPE_NULL);

        // The calendar starts at today unless the cell holds a date. Because the same calendar is
        // captured by the picker callback, reopening the picker starts from the last picked date.
        final Calendar c = Calendar.getInstance();
        if (StringUtils.isNotEmpty(cellDataModel.value)) {
            // A value not in yyyy-MM-dd form throws here, and the populate loop logs the row and
            // skips it.
            c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(cellDataModel.value));
        }

        final View finalEditText = editText;
        // The picker's month is zero-based like Calendar.MONTH, so it is stored without
        // adjustment.
        DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, monthOfYear);
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            ((AppCompatEditText) finalEditText).setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime()));
        };

        editText.setOnClickListener(v -> {
            DatePickerDialog datePickerDialog = new DatePickerDialog(owner.getContext(), date, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            // The neutral Reset button empties the cell and clears its error, which the change
            // listener treats like any other edit.
            datePickerDialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, owner.getResources().getString(R.string.reset_capital), (dialog, which) -> {
                ((AppCompatEditText) finalEditText).setText("");
                ((AppCompatEditText) finalEditText).setError(null);
            });
            datePickerDialog.show();
        });
        return editText;
    }

    /**
     * Whole-number keypad with no sign or decimal point; the text size is given in scaled pixels.
     */
    private View getDataViewForNumberType(CellDataModel cellDataModel) {
        View editText;
        editText = new AppCompatEditText(owner.getContext());
        ((AppCompatEditText) editText).setInputType(InputType.TYPE_CLASS_NUMBER);
        ((AppCompatEditText) editText).setText(cellDataModel.value);
        ((AppCompatEditText) editText).setTextSize(40);
        return editText;
    }

    /**
     * Adds the decimal flag so the keypad allows a decimal point.
     */
    private View getDataViewForDecimalType(CellDataModel cellDataModel) {
        View editText;
        editText = new AppCompatEditText(owner.getContext());
        ((AppCompatEditText) editText).setInputType(InputType.TYPE_CLASS_NUMBER |
                InputType.TYPE_NUMBER_FLAG_DECIMAL);
        ((AppCompatEditText) editText).setText(cellDataModel.value);
        ((AppCompatEditText) editText).setTextSize(40);
        return editText;
    }

    /**
     * A candidate spinner is used only when the domain reports possible values for the type and
     * the cell has OCR matches. It preselects the first match, and otherwise the cell gets a
     * free-text field.
     */
    private View getDataViewForTextType(String dataType, CellDataModel cellDataModel) {
        View editText;
        if (owner.domainKnowledgeInterface.hasPossibleValues(dataType) && cellDataModel.hasMatches()) {
            editText = new Spinner(owner.getContext(), Spinner.MODE_DIALOG);
            List<ColumnClass> possibleValues = cellDataModel.possibleValues;
            // The adapter lists the cell's own possibleValues, while the selection listener
            // indexes the owner's class list, so both lists must be in the same order for a pick
            // to map to the right class.
            ArrayAdapter<ColumnClass> spinnerAdapter = new ArrayAdapter<>(owner.getContext(), android.R.layout.simple_spinner_item, possibleValues);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((Spinner) editText).setAdapter(spinnerAdapter);
            ((Spinner) editText).setSelection(possibleValues.indexOf(cellDataModel.matches.get(0)));
        } else {
            editText = new AppCompatEditText(owner.getContext());
            ((EditText) editText).setText(cellDataModel.value);
        }
        return editText;
    }

    /**
     * Writes the column counter only when the layout provides a TextView with this id.
     */
    private void setPageIndexMessage(int col, View viewById) {
        if (viewById != null) {
            if (viewById instanceof TextView) {
                TextView colCount = (TextView) viewById;
                String text = String.format(owner.getString(R.string.column_1_d_of_2_d), col + 1, owner.pageSchemaModel.getNumColumns());
                colCount.setText(text);
            }
        }
    }

    private void hideKeyboardOnTouchOutside(View view) {
        view.findViewById(R.id.ll_edit_table_layout);
    }

    /**
     * TextViews, including the edit texts, get two watchers: one clears the inline error on any
     * change, and the other keeps the model in sync. Spinners instead copy the selected class into
     * the model.
     */
    private void setupOnDataChangedListener(View editText, final String dataType, final CellDataModel data, final CellDataModel originalData, final int col, final String key) {
        if (editText instanceof TextView) {
            TextView text = (TextView) editText;
            text.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Clear the previous validation error once the cell is edited
                    ((TextView) editText).setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            text.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // A text that differs from the original value or from the original display
                    // text counts as an edit. For example, with value "12" and display "12.00",
                    // typing "12" is still marked as edited.
                    if (!Objects.equals(s.toString(), originalData.value)
                            || (!Objects.requireNonNull(s.toString().equals(originalData.displayField)))) {
                        data.isUserEdited = true;
                        data.value = s.toString();
                        // The display text is reformatted from the typed value according to the
                        // column's data type.
                        data.displayField = InputFieldUtils.getFormattedValue(dataType, s.toString());
                        owner.highlightEditedCell(editText);
                    } else if (Objects.equals(s.toString(), originalData.value)) {
                        data.isUserEdited = false;
                        data.value = originalData.value;
                        data.displayField = originalData.displayField;
                        owner.tableDataModel.setCellDataModel(data, false);
                        editText.setBackground(ContextCompat.getDrawable(owner.getActivity(), R.drawable.cell_bg));
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else if (editText instanceof Spinner) {
            // The owner's class list for this cell is looked up once, and spinner positions index
            // into it.
            List<ColumnClass> possibleValues = owner.getColClasses(data.row, data.column);
            ((Spinner) editText).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Nothing is written when there is no class list or the cell has no matches.
                    if (possibleValues != null && data.hasMatches()) {
                        // The class description becomes the stored value, and its translated
                        // string is used both as translated data and as display text.
                        data.value = possibleValues.get(position).description;
                        data.translatedData = possibleValues.get(position).translatedString;
                        data.displayField = possibleValues.get(position).translatedString;
                        data.possibleValues = possibleValues;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        }
    }

    /**
     * Verify mode is cleared before cancelling, so the next tap in onClick is not handled as
     * verification.
     */
    private void closeDialog(BottomSheetDialog colVerificationBSheet) {
        owner.tableLayout.setTag(R.string.table_verify_mode, false);
        colVerificationBSheet.cancel();

    }
}
