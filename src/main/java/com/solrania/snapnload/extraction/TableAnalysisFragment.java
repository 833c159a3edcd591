/*
 * Drives one table-style form screen: it builds the form's input fields and a grid of table cells
 * from the schema in the FormViewModel, then fills and corrects those cells. In OCR mode, a
 * background scanner posts results through sendMessage to UiHandler, which fills the grid and the
 * two data models. In the other mode the grid is filled from the schema's static cell values when
 * the view is created. Clicking a column header commits the previously selected column through
 * updateColumn, which also records per-column feedback, and opens a verification bottom sheet.
 * Saving validates the entered fields and mandatory columns, then hands a FormDataModel snapshot
 * to the host through OnFragmentInteractionListener.
 */
package com.solrania.snapnload.extraction;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.test.espresso.idling.CountingIdlingResource;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.solrania.forms.utils.OperatorType;
import com.solrania.forms.utils.TargetType;
import com.solrania.forms.utils.TemporalUnit;
import com.solrania.forms.utils.validations.Validators;
import com.solrania.snapnload.BaseFragment;
import com.solrania.snapnload.R;
import com.solrania.snapnload.inputfields.FormAutoCompleteTextField;
import com.solrania.snapnload.inputfields.FormDateField;
import com.solrania.snapnload.inputfields.FormMonthField;
import com.solrania.snapnload.inputfields.FormMultiSelectField;
import com.solrania.snapnload.inputfields.FormSectionHeader;
import com.solrania.snapnload.inputfields.FormSpinnerField;
import com.solrania.snapnload.inputfields.FormTextField;
import com.solrania.snapnload.inputfields.InputFieldListener;
import com.solrania.snapnload.integration.DomainKnowledgeInterface;
import com.solrania.snapnload.integration.Mode;
import com.solrania.snapnload.integration.SnapAndLoadLib;
import com.solrania.snapnload.model.FormViewModel;
import com.solrania.snapnload.ocr.model.CellDataModel;
import com.solrania.snapnload.ocr.model.ColumnClass;
import com.solrania.snapnload.ocr.model.FeedbackModel;
import com.solrania.snapnload.ocr.model.FormDataModel;
import com.solrania.snapnload.ocr.model.FormInputField;
import com.solrania.snapnload.ocr.model.FormInputFieldSectionModel;
import com.solrania.snapnload.ocr.model.FormInputFieldType;
import com.solrania.snapnload.ocr.model.FormSchemaModel;
import com.solrania.snapnload.ocr.model.PageSchemaModel;
import com.solrania.snapnload.ocr.model.RowDataModel;
import com.solrania.snapnload.ocr.model.TableDataModel;
import com.solrania.snapnload.ocr.model.ValidationModel;
import com.solrania.snapnload.util.IoUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.opencv.core.Mat;
import org.opencv.core.Point;

/**
 * Callbacks from the input field widgets arrive through InputFieldListener and update enteredMap
 * and inputFieldErrorMap, which isValidForm later reads.
 */
public class TableAnalysisFragment extends BaseFragment implements InputFieldListener {

  /**
   * Used as the tag for every Log call in this class and for the domain log in isValidForm.
   */
  static final String LOG_TAG = TableAnalysisFragment.class.getCanonicalName();
  private static final String DISPLAY_BUNDLE_KEY = "key";
  private static final String DISPLAY_BUNDLE_VALUE = "value";
  private static final String DISPLAY_BUNDLE_DATA_TYPE = "dataType";
  private static final String INPUT_FIELD_MAP = "FormInputField";
  /**
   * Counts outstanding scan work for Espresso: incremented once in onCreate and once per
   * onIncrementScannedCellsCount call, and decremented by UiHandler for each message of what 1001
   * or 1002.
   */
  private CountingIdlingResource espressoTestIdlingResource = new CountingIdlingResource(
      "CellDetection");
  TableLayout tableLayout;
  PageSchemaModel pageSchemaModel;
  /**
   * Index of the last column counted as verified, with -1 meaning none; onVerifyClicked opens the
   * column after it, so -1 opens column 0.
   */
  int verifiedTillColumn = -1;
  /**
   * Index of the column whose verification sheet is open, with -1 meaning none; it decides whether
   * a header click or a "no" answer must commit a column first.
   */
  int currentSelectedCoulmn = -1;
  /**
   * Grid of detected table points from the scanner, stored by onUpdateTableStructurePoints and
   * passed on to each verification sheet.
   */
  List<LinkedList<Point>> pointsMatrix;
  DomainKnowledgeInterface domainKnowledgeInterface;
  /**
   * Created in onCreateView with the first page's column count; it stays null when the schema has
   * no pages.
   */
  FeedbackModel feedbackModel;
  public VerificationBottomSheetDialog bottomSheetDialog;
  /**
   * Set in onViewCreated; not read anywhere in this class.
   */
  long verificationStartTime;
  /**
   * Working copy of the table that the user edits; updateColumn writes corrected cells back into
   * it.
   */
  public TableDataModel tableDataModel;
  /**
   * Baseline snapshot of the scanned values, cloned from tableDataModel after the grid is built
   * and again when scanning completes; updateColumn compares against it to count corrections.
   */
  public TableDataModel originalDataModel;
  private View mView;
  private TableRow tableHeader;
  private UiHandler mUiHandler;
  private TableLayout headerTableLayout;
  private LinearLayout tableSectionHeaderLayout;
  private AppCompatTextView tableSectionTitleView;
  private AppCompatTextView tableSectionSubTitleView;
  private LinearLayout formInputLayout;
  /**
   * Field key to entered cell value for the form inputs; it becomes the input values of the
   * submitted FormDataModel and is checked for mandatory fields.
   */
  private Map<String, CellDataModel> enteredMap = new HashMap<>();
  private TextView submitButtonText;
  private FormSchemaModel formModel;
  private FormDataModel formDataModel;
  private List<FormInputField> formInputFieldArr;
  private List<FormInputFieldSectionModel> formInputFieldSectionArr;
  FormViewModel formViewModel = null;
  /**
   * Field key to validation message reported by the input widgets; any entry for a field that has
   * validations blocks submission in isValidForm.
   */
  private Map<String, String> inputFieldErrorMap = new HashMap<>();
  /**
   * Maps the key of a trigger field to bundles, each wrapping one FormInputField whose display
   * condition targets that key.
   */
  private Map<String, List<Bundle>> inputFieldDisplayConditionMap = new HashMap<>();
  /**
   * Field key to schema field, used to resolve the keys listed in each section.
   */
  private Map<String, FormInputField> inputFieldMap = new HashMap<>();
  OnFragmentInteractionListener mListener;
  /**
   * Attached to header cells; performClick from onVerifyClicked also fires it. Clicking the column
   * that is already selected does nothing.
   */
  View.OnClickListener editClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The column index comes from the tag that constructTableCell stored under view_col_key.
      if (currentSelectedCoulmn != (int) v.getTag(R.string.view_col_key)) {
        if (currentSelectedCoulmn != -1) {
          // Commits the edits of the column that was open before, so its cells and feedback are
          // recorded before another sheet replaces it.
          updateColumn(currentSelectedCoulmn,
              tableDataModel.getColumnDataModels(currentSelectedCoulmn));
        }
        currentSelectedCoulmn = (int) v.getTag(R.string.view_col_key);
        // Marks every column before the clicked one as verified; clicking column 3 sets this to 2.
        verifiedTillColumn = (int) v.getTag(R.string.view_col_key) - 1;
        LinearLayout linearLayout = (LinearLayout) v.getParent();
        String first = ((TextView) v).getText().toString();
        // True when the clicked column's tag equals the schema column count; it is passed to the
        // sheet as "all columns verified".
        boolean areAllColumnsVerfied = pageSchemaModel.getNumColumns()
            == (int) v.getTag(R.string.view_col_key);
        if (linearLayout != null) {
          v.setBackground(getContext().getDrawable(R.drawable.cell_bg_selected));
        }
        int columnIndex = (int) v.getTag(R.string.view_col_key);
        List<CellDataModel> columnDataModels = tableDataModel.getColumnDataModels(columnIndex);
        String dataTypeForColumn = pageSchemaModel.getDataTypeForColumn(columnIndex);
        // Candidate classes for the column: the message-bearing variant when the domain reports
        // possible values for the data type, otherwise the plain list; the copy lets the sheet
        // hold its own list.
        List<ColumnClass> possibleClasses = new ArrayList(
            domainKnowledgeInterface.hasPossibleValues(dataTypeForColumn) ? domainKnowledgeInterface
                .getPossibleValuesWithMessage(dataTypeForColumn) : domainKnowledgeInterface
                .getPossibleValues(dataTypeForColumn));
        // The sheet gets both the current cells and the original scanned cells for the column, so
        // it can show corrections against the scan.
        bottomSheetDialog = new VerificationBottomSheetDialogPresenter(getContext(), columnIndex,
            pointsMatrix, columnDataModels, originalDataModel.getColumnDataModels(columnIndex),
            possibleClasses, TableAnalysisFragment.this);
        // When show returns true the new sheet is cancelled at once.
        if (((VerificationBottomSheetDialogPresenter) bottomSheetDialog).show(first, areAllColumnsVerfied)) {
          bottomSheetDialog.cancel();
        }
        // On dismiss, a blank cell gets back the clicked view's text, and otherwise the clicked
        // view's background is reset according to the captured texts.
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            // Looks up the child at columnIndex in the same row as the clicked view; for a header
            // click this is the header row.
            TextView cell = (TextView) ((TableRow) v.getParent()).getChildAt(columnIndex);
            if (TextUtils.isEmpty(cell.getText())) {
              cell.setText(first);
            } else {
              CharSequence secondCell = cell.getText();
              if (v.getBackground()
                  .equals(getContext().getDrawable(R.drawable.cell_bg))) {
                revertHighlightColorForCell(cell);
              }
              if (first != null) {
                if (secondCell != null) {
                  v.setBackground(getContext().getDrawable(R.drawable.cell_bg_selected));
                } else {
                  v.setBackground(getContext().getDrawable(R.drawable.cell_bg));
                }
              } else {
                v.setBackground(getContext().getDrawable(R.drawable.cell_bg));
              }
            }
          }
        });
      }
    }
  };

  public TableAnalysisFragment() {
    // Required empty public constructor
  }

  /**
   * Packs the mode, the table data and the view model into the arguments bundle; onCreateView and
   * the mode checks read them back under the same keys.
   */
  public static TableAnalysisFragment newInstance(Mode mode, TableDataModel tableData,
      FormViewModel formViewModel) {
    TableAnalysisFragment fragment = new TableAnalysisFragment();
    Bundle args = new Bundle();
    args.putSerializable("mode_key", mode);
    args.putParcelable("form_data_key", tableData);
    args.putParcelable("form_view_model_key", formViewModel);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Marks the fragment busy for Espresso until UiHandler receives the first scan message.
    espressoTestIdlingResource.increment();
  }

  /**
   * Sets the host's toolbar colour, title and up arrow; it works only when the host is an
   * AppCompatActivity with a support action bar, and the subtitle is set only when the domain
   * gives a non-empty one.
   */
  private void showActionBar() {
    if (getActivity() instanceof AppCompatActivity) {
      ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
      if (bar != null) {
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(
            ContextCompat.getColor(getContext(), R.color.toolbarColor));
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle(formViewModel.getFormName());
        if (StringUtils.isNotEmpty(domainKnowledgeInterface.getToolbarSubtitle())) {
          bar.setSubtitle(domainKnowledgeInterface.getToolbarSubtitle());
        }
        bar.show();
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    // The view model argument is required: every later step reads the schema and data from it
    // without a null check.
    formViewModel = getArguments().getParcelable("form_view_model_key");
    formModel = formViewModel.getFormSchema();
    formDataModel = formViewModel.getFormData();
    formInputFieldArr = formModel.getInputFields();
    formInputFieldSectionArr = formModel.getSections();
    // Only the first page schema is used; with no pages pageSchemaModel and feedbackModel stay
    // null, and the table paths that check for a null schema skip building the grid.
    if (formModel.getPageSize() > 0) {
      pageSchemaModel = formModel.getFirstPageSchema();
      feedbackModel = new FeedbackModel(pageSchemaModel.getNumColumns());
    }

    // Bound to the main looper so scan results posted from any thread through sendMessage are
    // handled on the UI thread.
    mUiHandler = new UiHandler(Looper.getMainLooper(), espressoTestIdlingResource);
    TableDataModel arguDataModel = getArguments().getParcelable("form_data_key");
    // Without table data in the arguments, an empty model is used so the grid-building code can
    // append rows to it.
    tableDataModel = arguDataModel == null ? new TableDataModel() : arguDataModel;
    domainKnowledgeInterface = SnapAndLoadLib.getDomainKnowledgeInterface();

    // Without a domain knowledge interface no field or cell can be resolved, so the screen backs
    // out and returns no view.
    if (domainKnowledgeInterface == null) {
      getActivity().onBackPressed();
      return null;
    }

    View view = inflater.inflate(R.layout.fragment_table_analysis, container, false);

    tableLayout = view.findViewById(R.id.tableView);
    headerTableLayout = view.findViewById(R.id.header_tableview);
    tableSectionHeaderLayout = view.findViewById(R.id.tableSectionHeaderLayout);
    tableSectionTitleView = view.findViewById(R.id.tableSectionTitleView);
    tableSectionSubTitleView = view.findViewById(R.id.tableSectionSubTitleView);
    formInputLayout = view.findViewById(R.id.input_layout);
    showFormSubmissionSyncStatus(view);
    submitButtonText = view.findViewById(R.id.txt);
    // Forms that require proof media show a save label instead of submit.
    if (!isMediaRequired()) {
      submitButtonText.setText(getString(R.string.form_submit_button_txt));
    } else {
      submitButtonText.setText(getString(R.string.dialog_save));
    }

    // The save panel is wired only for a new submission (no submission id) whose table starts
    // empty; with an existing id or prefilled table data the panel is hidden, so the screen is
    // read-only.
    if (formViewModel.getFormSubmissionId() == null) {
      if (this.tableDataModel == null || this.tableDataModel.getTableSize() == 0) {
        view.findViewById(R.id.ll_bottom_button_panel).
            setOnClickListener(v -> onSaveDataClicked(this.tableDataModel, originalDataModel,
                feedbackModel));
      } else {
        view.findViewById(R.id.ll_bottom_button_panel).setVisibility(View.GONE);
      }
    } else {
      view.findViewById(R.id.ll_bottom_button_panel).
          setVisibility(View.GONE);
    }

    // Only OCR mode shows the verify button, which walks the columns through onVerifyClicked.
    if (isModeWithOCR()) {
      view.findViewById(R.id.verify_button).setVisibility(View.VISIBLE);
      view.findViewById(R.id.verify_button).setOnClickListener(this::onVerifyClicked);
    }
    showActionBar();
    configureFormInputFields();
    renderFormInputFields();

    return view;
  }

  /**
   * True when either the minimum or the maximum proof count is above zero; a minimum of 0 with a
   * maximum of 2 still counts.
   */
  private boolean isMediaRequired() {
    return formViewModel.getMinProof() > 0 || formViewModel.getMaxProof() > 0;
  }

  /**
   * Picks one of three states: an error code with a non-empty message shows the message with a red
   * icon, an unsynced submission shows an in-progress upload message, and a synced one hides the
   * banner.
   */
  private void showFormSubmissionSyncStatus(View view) {
    LinearLayout layout = view.findViewById(R.id.submission_error_layout);
    TextView errorMessage = view.findViewById(R.id.submission_error_msg);
    ImageView icon = view.findViewById(R.id.cloud_icon);

    if (formViewModel.getErrorCode() != null && formViewModel.getErrorMessage() != null && !formViewModel.getErrorMessage().isEmpty()) {
      layout.setVisibility(View.VISIBLE);
      errorMessage.setText(formViewModel.getErrorMessage());
      icon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_error_red_24dp));
    } else {
      if (!formViewModel.getSync()) {
        layout.setVisibility(View.VISIBLE);
        errorMessage.setText(getString(R.string.data_submission_status_inprogress));
        icon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_cloud_upload));
      } else {
        layout.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Compares the enum instance stored by newInstance under mode_key.
   */
  final boolean isModeWithoutOCR() {
    return getArguments().getSerializable("mode_key") == Mode.WITHOUT_OCR;
  }

  final boolean isModeWithOCR() {
    return getArguments().getSerializable("mode_key") == Mode.OCR;
  }


  /**
   * In the mode without OCR, the grid and the data rows are built from the schema as soon as the
   * view exists; in OCR mode this waits for onUpdateTableStructurePoints.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    mView = view;
    verificationStartTime = System.currentTimeMillis();
    if (getArguments() != null) {
      // Returns early without a page schema, since both the header and the grid need one.
      if (isModeWithoutOCR()) {
        if (this.pageSchemaModel == null) {
          return;
        }
        showTableHeader(this.pageSchemaModel);
        constructTableView(this.pageSchemaModel);

        // Builds one CellDataModel per row and column with its coordinates, seeded from the
        // schema's static value when one exists; for 2 rows and 3 columns this appends 2 rows of 3
        // cells.
        for (int i = 0; i < this.pageSchemaModel.getNumRows(); i++) {
          RowDataModel row = new RowDataModel();
          for (int j = 0; j < this.pageSchemaModel.getNumColumns(); j++) {
            CellDataModel cellDataModel = new CellDataModel();
            cellDataModel.column = j;
            cellDataModel.row = i;
            ColumnClass staticColumnVal = this.pageSchemaModel.getValueForCell(i, j);
            if (staticColumnVal != null) {
              cellDataModel.value = staticColumnVal.value;
              cellDataModel.displayField = staticColumnVal.displayField;
            }
            row.row.add(cellDataModel);
          }
          tableDataModel.addRow(row);
        }
        // Snapshots the seeded table as the baseline that updateColumn compares edits against.
        originalDataModel = tableDataModel.clone();
      }
    }
  }

  /**
   * The host activity must implement OnFragmentInteractionListener; any other host gets a
   * RuntimeException at attach time.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof OnFragmentInteractionListener) {
      mListener = (OnFragmentInteractionListener) context;
    } else {
      throw new RuntimeException(context.toString()
          + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }

  /**
   * Shows the section header only when the page has a title; a missing subtitle hides only the
   * subtitle view.
   */
  private void showTableHeader(PageSchemaModel pageSchemaModel) {
    if (pageSchemaModel.getTitle() != null) {
      tableSectionTitleView.setText(pageSchemaModel.getTitle());
      tableSectionHeaderLayout.setVisibility(View.VISIBLE);
      if (pageSchemaModel.getSubTitle() != null) {
        tableSectionSubTitleView.setText(pageSchemaModel.getSubTitle());
      } else {
        tableSectionSubTitleView.setVisibility(View.GONE);
      }
    } else {
      tableSectionHeaderLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Indexes the schema fields by key and groups conditional fields under the key their display
   * condition targets; if field B shows only when A has a value, B is stored under A. A key that
   * occurs twice keeps the later field in inputFieldMap.
   */
  private void configureFormInputFields() {
    if (formInputFieldArr != null && formInputFieldArr.size() > 0) {
      inputFieldDisplayConditionMap = new HashMap<>();
      for (int i = 0; i < formInputFieldArr.size(); i++) {
        inputFieldMap.put(formInputFieldArr.get(i).getKey(), formInputFieldArr.get(i));
        if (formInputFieldArr.get(i).getDisplayCondition() != null) {
          Bundle bundle = new Bundle();
          bundle.putParcelable(INPUT_FIELD_MAP, formInputFieldArr.get(i));
          addInputFieldConditionalMap(
              formInputFieldArr.get(i).getDisplayCondition().getTargetFieldKey(), bundle);
        }
      }
    }
  }

  /**
   * Appends to the list for the key, creating the list on first use, so several fields may depend
   * on one trigger.
   */
  private void addInputFieldConditionalMap(String key, Bundle bundle) {
    List<Bundle> fieldContainer = inputFieldDisplayConditionMap.get(key);

    if (fieldContainer == null) {
      fieldContainer = new ArrayList<>();
      inputFieldDisplayConditionMap.put(key, fieldContainer);
    }
    fieldContainer.add(bundle);
  }

  /**
   * Tags the view with the field key so findViewWithTag can find it later; index -1 appends, any
   * other value inserts at that position.
   */
  private void addTypeView(View typeView, int index, String key) {
    typeView.setTag(key);
    if (index == -1) {
      formInputLayout.addView(typeView);
    } else {
      formInputLayout.addView(typeView, index);
    }
  }

  /**
   * Creates the widget for one schema field and adds it to the input layout at index, or appends
   * it when index is -1.
   */
  private void handleFormInputFieldViews(FormInputField inputField, CellDataModel model,
      boolean isDisplayCondition, int index) {
    // A conditional field with no saved value is not drawn now; DisplayHandler inserts it once its
    // trigger value meets the condition.
    if (model==null & isDisplayCondition) {
      return;
    }

    // An explicit type takes precedence over the data type; Enum.valueOf throws
    // IllegalArgumentException for a type name that FormInputFieldType lacks.
    if (inputField.getType() != null) {
      FormInputFieldType type = Enum.valueOf(FormInputFieldType.class, inputField.getType());
      switch (type) {
        case SINGLE_SELECT:
          FormSpinnerField formSpinnerField = new FormSpinnerField(getActivity(), formViewModel, inputField, model,
              this);
          addTypeView(formSpinnerField.init(), index, inputField.getKey());
          return;
        case MULTI_SELECT:
          FormMultiSelectField formMultiSelectField = new FormMultiSelectField(getActivity(),formViewModel,
              inputField, model, this, domainKnowledgeInterface);
          addTypeView(formMultiSelectField.init(), index, inputField.getKey());
          return;
      }
    }
    // Data types such as "DATASET/x" get an autocomplete field; such a value matches no case of
    // the switch below, so that view is kept and added.
    View fieldView = null;
    if (inputField.getDataType().startsWith("DATASET/")) {
      fieldView = new FormAutoCompleteTextField(getActivity(), inputField, model, formViewModel,
          domainKnowledgeInterface, this).init();
      fieldView.setTag(inputField.getKey());
    }
    // Data types matching no case add no view unless the DATASET/ branch above already made one.
    switch (inputField.getDataType()) {
      case "MATERIAL":
      case "ENTITY":
        fieldView = new FormAutoCompleteTextField(getActivity(), inputField, model, formViewModel,
            domainKnowledgeInterface, this).init();
        fieldView.setTag(inputField.getKey());
        break;
      case "TEXT":
      case "NUMBER":
      case "DECIMAL":
        fieldView = new FormTextField(getActivity(), formViewModel, inputField, model, this, domainKnowledgeInterface).init();
        fieldView.setTag(inputField.getKey());
        break;
      case "DATE":
        fieldView = new FormDateField(getActivity(), formViewModel, inputField, model, this, domainKnowledgeInterface).init();
        fieldView.setTag(inputField.getKey());
        break;
      case "MONTH":
        fieldView = new FormMonthField(getActivity(), formViewModel, inputField, model, this, domainKnowledgeInterface).init();
        fieldView.setTag(inputField.getKey());
        break;
      default:
    }
    if (fieldView != null) {
      if (index == -1) {
        formInputLayout.addView(fieldView);
      } else {
        formInputLayout.addView(fieldView, index);
      }
    }
  }

  /**
   * Linear scan over all sections; a key listed in any section is drawn under that section instead
   * of in the top list.
   */
  private boolean isInputFieldUnderSection(String key) {
    if (formInputFieldSectionArr != null && formInputFieldSectionArr.size() > 0) {
      for (int i = 0; i < formInputFieldSectionArr.size(); i++) {
        if (formInputFieldSectionArr.get(i).getFields().contains(key)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Draws the fields that belong to no section first, in schema order, then each section header
   * followed by its fields in the order the section lists them.
   */
  private void renderFormInputFields() {
    CellDataModel model;
    if (formInputFieldArr != null && formInputFieldArr.size() > 0) {
      for (int i = 0; i < formInputFieldArr.size(); i++) {
        String key = formInputFieldArr.get(i).getKey();
        // Saved values come from the form data by key, so a resubmitted form shows its earlier
        // input; with no saved values every model is null.
        model = ((formDataModel != null) && formDataModel.getInputValues().size() > 0) ?
            formDataModel.getInputValues().get(key) : null;
        if (!isInputFieldUnderSection(key)) {
          boolean isDisplayCondition = formInputFieldArr.get(i).getDisplayCondition() != null;
          handleFormInputFieldViews(formInputFieldArr.get(i), model, isDisplayCondition, -1);
        }
      }
      formInputLayout.setFocusableInTouchMode(true);
      formInputLayout.setVisibility(View.VISIBLE);
    }

    if (formInputFieldSectionArr != null && formInputFieldSectionArr.size() > 0) {
      for (int i = 0; i < formInputFieldSectionArr.size(); i++) {
        View view = null;
        view = new FormSectionHeader(getActivity(), formInputFieldSectionArr.get(i).getTitle(),formInputFieldSectionArr.get(i).getSubTitle()).init();
        if (view != null) {
          formInputLayout.addView(view);
        }
        for (int j = 0; j < formInputFieldSectionArr.get(i).getFields().size(); j++) {
          // Section keys without a matching schema field are skipped.
          FormInputField fi = inputFieldMap.get(formInputFieldSectionArr.get(i).getFields().get(j));
          if (fi != null) {
            model = ((formDataModel != null) && formDataModel.getInputValues().size() > 0) ?
                formDataModel.getInputValues().get(fi.getKey()) : null;
            boolean isDisplayCondition = fi.getDisplayCondition() != null;
            handleFormInputFieldViews(fi, model, isDisplayCondition, -1);
          }
        }
      }
    }
    formInputLayout.setFocusableInTouchMode(true);
    formInputLayout.setVisibility(View.VISIBLE);
  }

  /**
   * When textIsNull is false the key's entry is removed; when it is true the model is stored and
   * dependent fields are re-evaluated with its value.
   */
  @Override
  public void getInputFieldValues(boolean textIsNull, FormInputField inputField,
      CellDataModel model) {
    if (!textIsNull) {
      enteredMap.remove(inputField.getKey());
    } else {
      enteredMap.put(inputField.getKey(), model);
      handleDisplay(inputField.getDataType(), inputField.getKey(), model.value);
    }
  }

  /**
   * When remove is true the message is stored for the key; when false the key's entry is cleared.
   */
  @Override
  public void handleInputFieldErrorMap(boolean remove, String inputFieldKey, String errorMsg) {
    if (remove) {
      inputFieldErrorMap.put(inputFieldKey, errorMsg);
    } else {
      inputFieldErrorMap.remove(inputFieldKey);
    }
  }

  /**
   * Posts the changed value to a new DisplayHandler so dependent fields are shown or hidden after
   * the current callback returns.
   */
  private void handleDisplay(String dataType, String key, String value) {
    // The Handler constructor without arguments binds to the calling thread's looper, so the
    // message runs on the thread that made the change.
    Handler handler = new DisplayHandler(inputFieldDisplayConditionMap, formInputLayout);
    Message msg = handler.obtainMessage();
    Bundle bundle = new Bundle();
    bundle.putString(DISPLAY_BUNDLE_KEY, key);
    bundle.putString(DISPLAY_BUNDLE_VALUE, value);
    bundle.putString(DISPLAY_BUNDLE_DATA_TYPE, dataType);
    msg.setData(bundle);
    handler.sendMessage(msg);
  }

  private int getBackgroundColorResourceForRow(int row) {
    return R.drawable.cell_bg;
  }

  /**
   * Entry point for the scanner: messages are dropped when onCreateView has not yet created the
   * handler.
   */
  public void sendMessage(Message msg) {
    if (mUiHandler != null) {
      mUiHandler.sendMessage(msg);
    }
  }

  /**
   * Sets the verify-mode tag on the table and opens the first unverified column by clicking its
   * header; with verifiedTillColumn -1 this clicks column 0, and nothing happens once every column
   * is verified.
   */
  public void onVerifyClicked(View verifyButton) {
    tableLayout.setTag(R.string.table_verify_mode, true);
    if (pageSchemaModel.getNumColumns() > verifiedTillColumn + 1) {
      tableHeader.getChildAt(verifiedTillColumn + 1).performClick();
    }
  }

  /**
   * Each row is sized to wrap its cells and gets the given drawable as background.
   */
  private TableRow constructTableRow(Context c, int backgroundColorResource) {
    TableRow tableRow = new TableRow(c);
    tableRow.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    tableRow.setBackground(ContextCompat.getDrawable(getContext(), backgroundColorResource));
    return tableRow;
  }

  /**
   * Row is the grid index including the header, so row 0 is the header and data rows start at 1,
   * while col is the schema column index.
   */
  private TextView constructTableCell(Context c, boolean isColumnHeading, String text, int row,
      int col) {
    TextView textView = new TextView(c);
    stylizeCellTextView(getContext().getResources().getDimension(R.dimen.table_cell_font),
        R.dimen.zero_horizontal_margin, R.dimen.cell_width, R.dimen.cell_height, textView);
    if (isColumnHeading) {
      formatHeadingRow(text, textView);
    } else {
      textView.setText(text);
    }
    textView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.cell_bg));
    textView.setTag(R.string.view_row_key, row);
    textView.setTag(R.string.view_col_key, col);
    // Cells become clickable only when the table started empty, so prefilled tables cannot be
    // opened for verification.
    if (tableDataModel == null || tableDataModel.getTableSize() == 0) {
      textView.setOnClickListener(editClickListener);
    }

    return textView;
  }

  /**
   * Builds columns in the outer loop and rows in the inner one, so the row list is filled during
   * the first column and later columns only add cells to existing rows.
   */
  void constructTableView(PageSchemaModel pageSchemaModel) {
    // One extra row for the column headings; 4 data rows give 5 table rows.
    List<TableRow> rows = new ArrayList<>(pageSchemaModel.getNumRows() + 1);

    for (int i = 0; i < pageSchemaModel.getNumColumns(); i++) {
      for (int j = 0; j < pageSchemaModel.getNumRows() + 1; j++) {
        try {
          // The row objects are created only while filling column 0 and reused for all other
          // columns.
          if (i == 0) {
            rows.add(constructTableRow(getContext(), getBackgroundColorResourceForRow(j - 1)));
          }
          String text;
          if (j == 0) {
            text = this.pageSchemaModel.getColumnHeading(i);
          } else {
            text = this.pageSchemaModel.getDisplayValue(i, j - 1);
            // A missing display value, or an empty one when the table already has data, is
            // replaced by the stored cell value, so prefilled tables show their data.
            if (text == null || (text.length() == 0 && tableDataModel != null &&
                tableDataModel.getTableSize() > 0)) {
              text = this.tableDataModel.getCellDataModelForRowAndCol(j - 1, i).value;
            }
          }
          // Index j lines up with the rows created during column 0: heading at 0, data rows at 1
          // and up.
          rows.get(j).addView(constructTableCell(getContext(), j == 0, text, j, i));

        } catch (Exception e) {
          // A failure in one cell is logged and the loop goes on, so the grid may lack that cell.
          Log.e(LOG_TAG, "Exception in constructTableView", e);
        }
      }
    }

    addTableRowsToLayout(rows);
  }

  /**
   * Row 0 goes to the header layout and all others to the data layout, so tableLayout child i is
   * data row i; displayCellData and updateColumn rely on this.
   */
  private void addTableRowsToLayout(List<TableRow> rowList) {
    for (int i = 0; i < rowList.size(); i++) {
      addTableViewToLayout(rowList.get(i), i);
    }
  }

  /**
   * Keeps the header row in tableHeader, which onVerifyClicked uses to click column headings.
   */
  private void addTableViewToLayout(TableRow row, int index) {
    if (index == 0) {
      headerTableLayout.addView(row, 0);
      row.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.cell_border_gray));
      tableHeader = row;
    } else {
      tableLayout.addView(row);
    }
  }

  /**
   * Sizes each TextView from the width and height dimensions, centres and colours it, and fills
   * its table cell; Spinners get only the layout and gravity; every view gets the margin dimension
   * as padding on all four sides.
   */
  final void stylizeCellTextView(float fontSize, int marginID, int widthID, int heightID,
      View... textViews) {
    for (View v : textViews) {
      int margin = getContext().getResources().getDimensionPixelSize(marginID);
      if (v instanceof TextView) {
        ((TextView) v).setWidth(getContext().getResources().getDimensionPixelSize(
            widthID));
        ((TextView) v).setHeight(getContext().getResources().getDimensionPixelSize(
            heightID));
        ((TextView) v).setGravity(Gravity.CENTER);
        ((TextView) v).setTextColor(getResources().getColor(R.color.th_grey));
        ((TextView) v).setLayoutParams(
            new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.MATCH_PARENT));
        ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
      } else if (v instanceof Spinner) {
        ((Spinner) v).setLayoutParams(
            new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.MATCH_PARENT));
        ((Spinner) v).setGravity(Gravity.CENTER);
      }
      v.setPadding(margin, margin, margin, margin);
    }
  }

  /**
   * Needs layout params already set, which stylizeCellTextView does before this is called; the
   * heading width becomes wrap content so it can grow beyond the data cell width.
   */
  private void formatHeadingRow(String headingText, TextView textView) {
    ViewGroup.LayoutParams params = textView.getLayoutParams();
    params.width = TableRow.LayoutParams.WRAP_CONTENT;
    textView.setLayoutParams(params);
    textView.setText(headingText);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
        getContext().getResources().getDimension(R.dimen.table_column_heading_font));
    textView.setTypeface(null, Typeface.BOLD);
  }


  /**
   * Returns the first message whose language equals the device language code, such as "en", or a
   * generic client error when none matches.
   */
  private String getValidationErrorMsg(List<ValidationModel.ErrorMsg> errorMsgs) {
    String language = Locale.getDefault().getLanguage();
    for (ValidationModel.ErrorMsg errorMsg : errorMsgs) {
      if (language.equals(errorMsg.getLanguage())) {
        return errorMsg.getMessage();
      }
    }
    return getString(R.string.internal_client_error);
  }

  /**
   * Converts a display-condition value into the type its validator expects: NUMBER "42" gives
   * Integer 42, DECIMAL "1.5" gives Float 1.5, and DATE and MONTH use the day or month pattern
   * from Validators.
   */
  private <T> T getInputFieldTypeValue(String dataType, String dataFieldValue) {
    if (dataType.equals("TEXT")) {
      return (T) dataFieldValue;
    } else if (dataType.equals("NUMBER")) {
      // A non-numeric string throws NumberFormatException, which the DisplayHandler date branch
      // does not catch; that branch only handles DATE and MONTH.
      return (T) Integer.valueOf(Integer.parseInt(dataFieldValue));
    } else if (dataType.equals("DECIMAL")) {
      return (T) Float.valueOf(Float.parseFloat(dataFieldValue));
    } else if (dataType.equals("DATE")) {
      // A date string that fails to parse is returned unchanged as a String.
      try {
        SimpleDateFormat sdf = new SimpleDateFormat(Validators.dateFormats.get(TemporalUnit.DAY),
                Locale.getDefault());
        return (T) sdf.parse(dataFieldValue);
      } catch (Exception e) {
        return (T) dataFieldValue;
      }
    } else if (dataType.equals("MONTH")) {
      try {
        SimpleDateFormat sdf = new SimpleDateFormat(Validators.dateFormats.get(TemporalUnit.MONTH),
                Locale.getDefault());
        return (T) sdf.parse(dataFieldValue);
      } catch (Exception e) {
        return (T) dataFieldValue;
      }
    } else {
      return (T) dataFieldValue;
    }
  }

  /**
   * Like getInputFieldTypeValue, but DATE uses a fixed year-month-day pattern and MONTH has no
   * case, so a month value stays a String.
   */
  private <T> T getDynamicValue(String dataType, String value) {
    if (dataType.equals("TEXT")) {
      return (T) value;
    } else if (dataType.equals("NUMBER")) {
      return (T) Integer.valueOf(Integer.parseInt(value));
    } else if (dataType.equals("DECIMAL")) {
      return (T) Float.valueOf(Float.parseFloat(value));
    } else if (dataType.equals("DATE")) {
      try {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return (T) sdf.parse(value);
      } catch (Exception e) {
        return (T) value;
      }
    } else {
      return (T) value;
    }
  }

  /**
   * Builds the validator from the condition and applies it to the typed value; a number that fails
   * to parse counts as not met, so the dependent field is hidden.
   */
  private boolean isDisplayConditionMet(OperatorType operatorType, TargetType targetType,
      List<?> params, String dataType, String value) {
    try {
      return (boolean) Validators.build(operatorType, targetType, params)
          .apply(getDynamicValue(dataType, value));
    } catch (NumberFormatException e) {
      return false;
    }
  }

  /**
   * Needs mView, so it is only valid after onViewCreated.
   */
  final void hideVerifyButtonAndShowProceedButton() {
    mView.findViewById(R.id.verify_button).setVisibility(View.GONE);
    mView.findViewById(R.id.ll_bottom_button_panel).setVisibility(View.VISIBLE);
  }

  /**
   * Fills the feedback model with the end time and the form's id and name, shows the feedback
   * sheet, and lets its submit button run the same save path as the bottom panel.
   */
  final void showFeedbackDialog(final TableDataModel tableDataModel,
      final TableDataModel originalDataModel, final FeedbackModel feedbackModel,
      long verificationEndTime) {
    FeedbackBottomSheetDialog feedbackBottomSheetDialog = new FeedbackBottomSheetDialog(
        getContext());
    View view = getActivity().getLayoutInflater()
        .inflate(R.layout.feedback_view, null);
    feedbackBottomSheetDialog.setContentView(view);
    feedbackModel.setCorrectionTimeMillis(verificationEndTime);
    feedbackModel.setFormId(formModel.getId());
    feedbackModel.setFormName(formModel.getName());
    new FeedbackDialogPresenter(feedbackBottomSheetDialog, tableDataModel, feedbackModel,
        getContext()).populate();

    // Dismisses the sheet before saving so any error or confirmation dialog appears on top of the
    // screen.
    view.findViewById(R.id.submit_data_button).setOnClickListener((v) -> {
          feedbackBottomSheetDialog.dismiss();
          onSaveDataClicked(tableDataModel, originalDataModel, feedbackModel);
        }
    );

    feedbackBottomSheetDialog.show();
  }

  /**
   * Checks the input fields first, then requires every non-optional, non-sticky column to hold a
   * value in at least one row, and only then asks for confirmation.
   */
  private void onSaveDataClicked(TableDataModel tableDataModel,
      TableDataModel originalDataModel,
      FeedbackModel feedbackModel) {
    // Returns the first failing field; its message is shown and nothing else is checked.
    FormError formError = isValidForm();
    if (formError != null) {
      showErrorDialog(getString(R.string.error_title), formError.message);
    } else {
      if (pageSchemaModel != null && tableDataModel != null) {
        int columnIdx;
        int rows = 0, cols;
        // The column count comes from the first row; an empty table gives 0 columns and skips the
        // column check.
        if (tableDataModel.getRowData().size() > 0) {
          cols = tableDataModel.getRowData().get(0).row.size();
        } else {
          cols = 0;
        }
        Map<Integer, Boolean> columnFilledMap = new HashMap<>();
        // A column counts as filled when any row has a non-empty value in it; with 3 rows where
        // only the last has a value in column 1, column 1 still passes.
        for (; rows < tableDataModel.getRowData().size(); rows++) {
          List<CellDataModel> row = tableDataModel.getRowData().get(rows).row;
          // The check below skips only the first sticky column and columns the schema marks
          // optional.
          for (columnIdx = 0; columnIdx < row.size(); columnIdx++) {
            CellDataModel model = row.get(columnIdx);
            if (model != null && model.value != null && !model.value.isEmpty() &&
                !columnFilledMap.containsKey(columnIdx)) {
              columnFilledMap.put(columnIdx, true);
            }
          }
        }
        // Stops at the first empty mandatory column and names its heading in the error.
        for (int j = 0; j < cols; j++) {
          if (pageSchemaModel.getFirstStickyColumn() != j &&
                  !pageSchemaModel.isOptional(j) && !columnFilledMap.containsKey(j)) {
            String mandatoryFieldError = pageSchemaModel.getColumnHeading(j);
            String errorMsg = getString(R.string.form_table_column_mandatory_error, mandatoryFieldError);
            showErrorDialog(getString(R.string.error_title), errorMsg);
            return;
          }
        }
      }
      // Built before the dialog, so it holds the state at the moment save was pressed.
      FormDataModel submitFormData =
          generateSnapshotFormDataModel(tableDataModel);
      onShowConfirmation(getString(R.string.form_submission_confirmation_title),
          getString(R.string.form_submission_confirmation_message), submitFormData,
          tableDataModel, originalDataModel, feedbackModel);
    }
  }

  /**
   * Only the positive button hands the result to the host; cancel just closes, leaving the screen
   * editable.
   */
  private void onShowConfirmation(String title, String message, final FormDataModel submitModel,
      final TableDataModel tableDataModel, final TableDataModel originalDataModel,
      final FeedbackModel feedbackModel) {
    AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
        .setCustomTitle(getDialogTitleView(title))
        .setMessage(message)
        .setCancelable(false)
        .setNegativeButton(R.string.form_submission_confirmation_cancel,
            (dialog, which) -> dialog.dismiss())
        .setPositiveButton(R.string.form_submission_confirmation_ok, (dialog, which) -> {
          mListener.setFormResult(submitModel, tableDataModel, originalDataModel, feedbackModel);
          dialog.dismiss();
        })
        .create();
    // The buttons exist only after show(), so their colours are set afterwards.
    alertDialog.show();

    Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
    if (negativeButton != null) {
      negativeButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
    }
    Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
    if (positiveButton != null) {
      positiveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.th_dark_blue));
    }
  }

  /**
   * Not cancellable, so it closes only through its OK button.
   */
  private void showErrorDialog(String title, String message) {
    new AlertDialog.Builder(getActivity())
        .setCustomTitle(getDialogTitleView(title))
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
        .show();
  }

  /**
   * Asks whether to keep editing the open column: "no" cancels the sheet and commits a column,
   * "yes" closes only this dialog and leaves the sheet open.
   */
  final void showErrorConfirmationDialog(String title, String message, BottomSheetDialog view,
      int columnIdx) {
    new AlertDialog.Builder(getActivity())
        .setCustomTitle(getDialogTitleView(title))
        .setMessage(message)
        .setCancelable(false)
        .setNegativeButton(R.string.no, (dialog, which) -> {
          // When another column is selected, that column is committed and the selection cleared;
          // otherwise the column passed in is committed.
          dialog.dismiss();
          view.cancel();
          if (currentSelectedCoulmn != -1 && columnIdx
              != currentSelectedCoulmn) {
            updateColumn(currentSelectedCoulmn, tableDataModel.getColumnDataModels(
                currentSelectedCoulmn));
            currentSelectedCoulmn = -1;
          } else {
            updateColumn(columnIdx, tableDataModel.getColumnDataModels(columnIdx));
          }
          tableLayout.setTag(R.string.table_verify_mode, false);
        })
        .setPositiveButton(R.string.yes, (dialog, which) -> dialog.dismiss())
        .show();

  }


  /**
   * The inflated layout's root must be a TextView, since it is cast directly.
   */
  private View getDialogTitleView(String title) {
    View titleView = View.inflate(getActivity(), R.layout.dialog_custom_title_view, null);
    ((TextView) titleView).setText(title);
    return titleView;
  }

  /**
   * Goes through the schema fields in order; only fields with validations are checked, and a field
   * counts only while its view exists and is visible, so hidden conditional fields never block
   * submission.
   */
  private FormError isValidForm() {
    if (formModel.getInputFields() != null) {
      for (int i = 0; i < formModel.getInputFields().size(); i++) {
        if (formModel.getInputFields().get(i).getValidations() != null) {
          List<ValidationModel> validationModel = formModel.getInputFields().get(i).getValidations();
          String key = formModel.getInputFields().get(i).getKey();
          for (int j = 0; j < validationModel.size(); j++) {
            ValidationModel validation = validationModel.get(j);
            // The view is found by the field-key tag that addTypeView and the field factories set.
            View v = formInputLayout.findViewWithTag(formModel.getInputFields().get(i).getKey());
            if ((v != null && v.getVisibility() == View.VISIBLE) &&
                !isValidInputField(validation.getMandatory(), key)) {
              String messageId = getString(R.string.form_input_field_mandatory_error,
                  formModel.getInputFields().get(i).getName());
              domainKnowledgeInterface.log(LOG_TAG, messageId);
              return new FormError(formModel.getInputFields().get(i).getName(), false, messageId);
            }
          }
          // After the mandatory checks, an error reported by the field's widget also blocks
          // submission.
          if (inputFieldErrorMap.containsKey(formModel.getInputFields().get(i).getKey())) {
            return new FormError(formModel.getInputFields().get(i).getKey(), false,
                inputFieldErrorMap.get(formModel.getInputFields().get(i).getKey()));
          }
        }
      }
    }
    return null;
  }

  /**
   * A non-mandatory field always passes; a mandatory one needs an entry in enteredMap with a
   * non-empty value.
   */
  private boolean isValidInputField(boolean mandatory, String key) {
    return enteredMap == null || (!mandatory || (enteredMap.get(key) != null
        && !TextUtils.isEmpty(enteredMap.get(key).value)));
  }

  /**
   * Puts the entered field values and, when a schema exists, the table as its single page into a
   * new FormDataModel.
   */
  private FormDataModel generateSnapshotFormDataModel(TableDataModel tableDataModel) {
    FormDataModel submitFormData = new FormDataModel();
    submitFormData.setInputValues(enteredMap);
    if (pageSchemaModel != null && tableDataModel != null) {
      submitFormData.setPages(Collections.singletonList(tableDataModel));
    }
    return submitFormData;
  }

  /**
   * Returns the candidate classes UiHandler attached to that cell.
   */
  public List<ColumnClass> getColClasses(int row, int col) {
    return tableDataModel.getCellDataModelForRowAndCol(row, col).possibleValues;
  }

  /**
   * Called once the scanner knows the grid layout; it is ignored before onCreateView has loaded
   * the schema.
   */
  public void onUpdateTableStructurePoints(List<LinkedList<Point>> pointsMatrix) {
    if (formModel != null) {
      this.pointsMatrix = pointsMatrix;
      onTableStructureScanned(this.pageSchemaModel);
    }
  }

  /**
   * Writes one scanned cell to the grid.
   */
  private void populateCellData(CellDataModel cellDataModel) {
    displayCellData(cellDataModel);
  }

  /**
   * Update table and original data models with new values
   */
  private void updateDataModels(CellDataModel cellDataModel) {
    // The working table keeps the cell instance itself; the baseline gets deepClone() of it, not
    // the same instance.
    tableDataModel.getRow(cellDataModel.row).row.set(cellDataModel.column, cellDataModel);
    originalDataModel.getRow(cellDataModel.row).row
        .set(cellDataModel.column, cellDataModel.deepClone());
  }

  /**
   * Row and column index tableLayout directly, which holds data rows only; the first match's name
   * is shown when there are matches and the value is not empty, otherwise the raw value.
   */
  private void displayCellData(CellDataModel cellDataModel) {
    if (cellDataModel.hasMatches() && !cellDataModel.isValueEmpty()) {
      TextView row = (TextView) ((TableRow) tableLayout.getChildAt(cellDataModel.row))
          .getChildAt(cellDataModel.column);
      row.setText(cellDataModel.matches.get(0).name);
    }
    else {
      TextView textView = (TextView) ((TableRow) tableLayout.getChildAt(cellDataModel.row))
          .getChildAt(cellDataModel.column);
      textView.setText(cellDataModel.value);
    }
  }

  /**
   * Builds the table view and the data models once the table structure is known.
   */
  private void onTableStructureScanned(PageSchemaModel pageSchemaModel) {
    // Fills the table the same way as the mode without OCR, so the scanned cells posted later
    // overwrite seeded cells by row and column.
    showTableHeader(pageSchemaModel);
    constructTableView(pageSchemaModel);

    for (int i = 0; i < pageSchemaModel.getNumRows(); i++) {
      RowDataModel row = new RowDataModel();
      for (int j = 0; j < pageSchemaModel.getNumColumns(); j++) {
        CellDataModel cellDataModel = new CellDataModel();
        cellDataModel.column = j;
        cellDataModel.row = i;
        ColumnClass valueForCell = pageSchemaModel.getValueForCell(i, j);
        if (valueForCell != null) {
          cellDataModel.value = valueForCell.value;
          cellDataModel.displayField = valueForCell.displayField;
        }
        row.row.add(cellDataModel);
      }
      tableDataModel.addRow(row);
    }
    // Snapshot taken before any scanned cell arrives; message 1002 replaces it with the finished
    // scan.
    originalDataModel = tableDataModel.clone();

  }

  /**
   * Call once for each cell that the scanner will report; each 1001 message decrements it again.
   */
  public void onIncrementScannedCellsCount() {
    espressoTestIdlingResource.increment();
  }

  /**
   * Commits a column after verification: writes each cell back, redraws it, marks changed cells
   * and reports counts to the feedback model.
   */
  final void updateColumn(int index, List<CellDataModel> columnData) {
    HashMap<String, Integer> changedCharsMap = new HashMap<>(10);
    int changedCellsCount = 0;
    int lengthened = 0;
    int cellsFilled = 0;
    // Each row is handled in its own try block, so a failure in one cell is logged and the next
    // cell is still processed.
    for (int i = 0; i < columnData.size(); i++) {
      try {
        CellDataModel cellDataModel = columnData.get(i);
        // The baseline cell at the same position decides whether the user changed the value.
        CellDataModel originalCopy = originalDataModel.getRow(i).row.get(index);
        boolean cellChanged = false;
        // For NUMBER columns a changed value counts as one changed cell; a baseline of "12"
        // corrected to "125" is a change, skips the per-character count since lengths differ, and
        // counts as lengthened.
        if (pageSchemaModel.getDataTypeForColumn(index).equals("NUMBER")) {
          if (!Objects.equals(cellDataModel.value, originalCopy.value)) {
            cellChanged = true;
            changedCellsCount++;
            if (areLengthsEqual(cellDataModel.value, originalCopy.value)) {
              compareCorrectedWithScanned(changedCharsMap, cellDataModel, originalCopy);
            }
            if (StringUtils.isNotEmpty(cellDataModel.value) &&
                StringUtils.isNotEmpty(originalCopy.value)
                && cellDataModel.value.length() > originalCopy.value.length()) {
              lengthened++;
            }
          }
        } else if (pageSchemaModel.getDataTypeForColumn(index).equals("TEXT") 
            && domainKnowledgeInterface.hasPossibleValues(pageSchemaModel.getDataTypeForColumn(index))) {
          // For TEXT columns with domain values, a change means a different first match; getFirst
          // on an empty match list throws, and the catch below then skips that cell.
          if (!Objects.equals(cellDataModel.matches.getFirst(),originalCopy.matches.getFirst())) {
            cellChanged = true;
            changedCellsCount++;
          }
        }
        // Store the cell back into the table data model
        tableDataModel.getRow(i).row.set(index, cellDataModel);
        // The first match's name is shown when the cell has matches, otherwise its value.
        String displayText = cellDataModel.hasMatches() ? cellDataModel.matches.get(0).name : cellDataModel.value;
        // Only non-empty cells count as filled and get coloured, in the edited colour if changed
        // and black otherwise.
        if (StringUtils.isNotEmpty(cellDataModel.value)) {
          cellDataModel.displayField = cellDataModel.value;
          cellsFilled++;
          TextView cell = (TextView) ((TableRow) tableLayout.getChildAt(i)).getChildAt(index);
          cell.setText(displayText);
          if (cellChanged) {
            highlightEditedCell(cell);
          } else {
            cell.setTextColor(ContextCompat.getColor(getContext(), R.color.true_black));
          }
        } else {
          cellDataModel.displayField = cellDataModel.value; 
          TextView textView = (TextView) ((TableRow) tableLayout.getChildAt(i)).getChildAt(index);
          textView.setText(cellDataModel.value);
        }

      } catch (Exception e) {
          Log.e(LOG_TAG, "Exception in updateRow", e);
      }
    }

    // Stores this column's counts in the feedback model.
    feedbackModel.updateFeedbackForColumn(index, changedCellsCount, changedCharsMap, lengthened, cellsFilled);
  }

  /**
   * True only when both strings are non-empty and the same length: "1285" and "1235" pass, "12"
   * and "125" do not.
   */
  private boolean areLengthsEqual(String value, String value1) {
    return value != null && StringUtils.isNotEmpty(value) 
        && StringUtils.isNotEmpty(value1) && value.length() == value1.length();
  }

  /**
   * Counts, per corrected character, how often it replaced a different scanned character at the
   * same position; scanned "1285" corrected to "1235" adds one under "3". The caller must ensure
   * both values have equal length.
   */
  private void compareCorrectedWithScanned(Map<String, Integer> map, CellDataModel cellDataModel, CellDataModel originalCopy) {

    for (int charIdx = 0; charIdx < cellDataModel.value.length(); charIdx++) {
      char correctedChar = cellDataModel.value.charAt(charIdx);
      char scannedChar = originalCopy.value.charAt(charIdx);
      if (scannedChar != correctedChar) {
        if (map.containsKey(String.valueOf(correctedChar))) {
          Integer number = map.get(String.valueOf(correctedChar));
          map.put(String.valueOf(correctedChar), number + 1);
        } else {
          map.put(String.valueOf(correctedChar), 1);
        }
      }
    }
  }

  /**
   * Changes only the text colour, leaving the background as it was.
   */
  final void highlightEditedCell(View cell) {
    if (cell instanceof TextView) {
      ((TextView) cell).setTextColor(
          ContextCompat.getColor(getContext(), R.color.editedCellTextColor));
    }
  }

  /**
   * Restores the default black text colour set for unchanged filled cells.
   */
  final void revertHighlightColorForCell(View cell) {
    if (cell instanceof TextView) {
      ((TextView) cell).setTextColor(
          ContextCompat.getColor(getContext(), R.color.true_black));
    }
  }

  /**
   * To generate message for logs with field name : field value
   **/
  private String generateLogMessage(String fieldName, String fieldValue, String dataType,
      String logicalOperator, String validationMessage) {
    // Produces text like "Name:id, Qty:5, DataType:NUMBER, Operator:..., ValidationMessage:...";
    // the form schema must be loaded.
    String formInfo = formViewModel.getFormName() + ":" +
        formViewModel.getFormSchema().getId();
    return formInfo + ", " + fieldName + ":" + fieldValue + ", DataType:" + dataType +
        ", Operator:" + logicalOperator + ", ValidationMessage:" + validationMessage;
  }

  /**
   * UI message handler for dynamic input field display
   */
  private class DisplayHandler extends Handler {

    /**
     * Shares the fragment's condition map and input layout; the map is not copied.
     */
    private Map<String, List<Bundle>> conditionMap;
    private LinearLayout linearLayout;

    DisplayHandler(Map<String, List<Bundle>> conditionMap, LinearLayout linearLayout) {
      this.conditionMap = conditionMap;
      this.linearLayout = linearLayout;
    }

    /**
     * For each field depending on the changed key, shows it right after the trigger view when the
     * condition holds, or removes it otherwise; if B shows when A is "yes", A set to "yes" inserts
     * B below A, and A set to "no" removes B.
     */
    @Override
    public void handleMessage(Message msg) {
      Bundle bundle = msg.getData();
      String key = bundle.getString(DISPLAY_BUNDLE_KEY);
      String value = bundle.getString(DISPLAY_BUNDLE_VALUE);
      String dataType = bundle.getString(DISPLAY_BUNDLE_DATA_TYPE);
      // A key with no dependents does nothing.
      if (conditionMap.containsKey(key)) {
        List<Bundle> bundleList = conditionMap.get(key);
        if (bundleList != null) {
          for (int i = 0; i < bundleList.size(); i++) {
            FormInputField inputField = bundleList.get(i).getParcelable(INPUT_FIELD_MAP);
            // Dependents without a validation operator are neither shown nor hidden.
            if (inputField != null && inputField.getDisplayCondition().getValidation() != null &&
                inputField.getDisplayCondition().getValidation().getOperator() != null) {
              OperatorType operatorType = OperatorType
                  .fromValue(inputField.getDisplayCondition().getValidation().getOperator());
              TargetType targetType = TargetType
                  .valueOf(inputField.getDisplayCondition().getValidation().getTarget());
              List<?> params = inputField.getDisplayCondition().getValidation().getParams();
              // Date and month conditions use a validator built with the time unit and the
              // device's default time zone.
              if (dataType.equals("DATE") || dataType.equals("MONTH")) {
                TemporalUnit timeUnit = TemporalUnit.DAY;
                if (dataType.equals("MONTH")) {
                  timeUnit = TemporalUnit.MONTH;
                }
                // An empty or null value never meets the condition, so clearing a trigger hides
                // its dependents.
                if (value != null && !value.isEmpty() && (boolean)
                    Validators.build(operatorType, targetType, timeUnit, TimeZone.getDefault(),
                        params).apply(getInputFieldTypeValue(dataType, value))) {
                  View targetView = linearLayout.findViewWithTag(key);
                  int index = linearLayout.indexOfChild(targetView);
                  // Inserts only when the trigger is shown and the dependent is not already
                  // present, so repeated messages do not add duplicates.
                  if (index != -1 && linearLayout.findViewWithTag(inputField.getKey()) == null) {
                    handleFormInputFieldViews(inputField, null, false, index + 1);
                  }
                } else {
                  // The dependent is looked up by its own key; if it is not shown there is nothing
                  // to remove.
                  View targetView = linearLayout.findViewWithTag(inputField.getKey());
                  int index = linearLayout.indexOfChild(targetView);
                  if (index != -1) {
                    linearLayout.removeViewAt(index);
                    // Dropping the stored value keeps a hidden field's old input out of the
                    // submitted data.
                    enteredMap.remove(inputField.getKey());
                    // Re-runs the check with a null value for the removed field, so fields that
                    // depend on it are hidden in turn.
                    handleDisplay(inputField.getDataType(), inputField.getKey(), null);
                  }
                }
              } else {
                // Other data types go through isDisplayConditionMet, where a number that fails to
                // parse counts as not met.
                if (value != null && !value.isEmpty() && 
                    isDisplayConditionMet(operatorType, targetType, params, dataType, value)) {
                  View targetView = linearLayout.findViewWithTag(key);
                  int index = linearLayout.indexOfChild(targetView);
                  if (index != -1 && linearLayout.findViewWithTag(inputField.getKey()) == null) {
                    handleFormInputFieldViews(inputField, null, false, index + 1);
                  }
                } else {
                  View targetView = linearLayout.findViewWithTag(inputField.getKey());
                  int index = linearLayout.indexOfChild(targetView);
                  if (index != -1) {
                    linearLayout.removeViewAt(index);
                    enteredMap.remove(inputField.getKey());
                    handleDisplay(inputField.getDataType(), inputField.getKey(), null);
                  }
                }
              }
            }
          }
        }

      }
      super.handleMessage(msg);
    }
  }


  /**
   * Runs on the main looper and handles scanner messages: what 1001 carries one CellDataModel in
   * obj and a progress value in arg2, and what 1002 has no payload read here.
   */
  private class UiHandler extends Handler {

    private CountingIdlingResource idlingResource;

    /**
     * Takes the fragment's idling resource so each handled scan message can release one count.
     */
    public UiHandler(Looper looper, CountingIdlingResource idlingResource) {
      super(looper);
      this.idlingResource = idlingResource;
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        // a single cell was recognised
        case 1001:
          // Any failure while handling a cell is logged, so the decrement below still runs and the
          // idling count stays balanced.
          try {
            feedbackModel.incrementCellsScanned(msg.obj,pageSchemaModel);
            // The feedback model sees every 1001 message, but only a CellDataModel payload updates
            // the grid and models; the candidates are set before display so the first match can be
            // shown.
            if (msg.obj instanceof CellDataModel) {
              CellDataModel cellDataModel = (CellDataModel) msg.obj;
              setMostSimilarClassesFromDomainData(cellDataModel);
              populateCellData(cellDataModel);
              updateDataModels(cellDataModel);
              updateOcrProgressBar(msg);
            }
          } catch (Exception e) {
            Log.e(LOG_TAG, "Error in handleMessage", e);
          }
          idlingResource.decrement();
          break;
        // the whole table has been scanned
        case 1002:
          // The finished scan becomes the new baseline before the host and observers are told, so
          // later verification compares against the full scan.
          originalDataModel = tableDataModel.clone();
          if (mListener != null) {
            mListener.onOcrComplete(originalDataModel);
          }
          // Marks the table as synced and notifies its observers with 1002.
          tableDataModel.isSynced = true;
          tableDataModel.notifyObservers(1002);
          idlingResource.decrement();
          hideOcrProgressBar();
          // Writes the host's image bytes to "images.data"; this needs the fragment to still be
          // attached to the listener.
          if (mListener != null) {
            IoUtil.writeBytesToFile(getContext(), "images.data",
                mListener.getImageByteArrayList());
          }
          break;
      }
    }

    /**
     * Looks up domain candidates for the cell's column data type, adds them to the cell's possible
     * values and ranks the best matches with a count of 5; cells with an empty data type get none.
     */
    private void setMostSimilarClassesFromDomainData(CellDataModel cellDataModel) {
      String dataType = pageSchemaModel.getDataTypeForColumn(cellDataModel.column);
      HashMap<String,String> taxomonyGraph = new HashMap<String,String>();
      if (StringUtils.isNotEmpty(dataType)) {
        // Passes no search term and an empty map to the domain search.
        final List<ColumnClass> possibleClasses = domainKnowledgeInterface
            .searchInputFields(dataType, null,taxomonyGraph);
        cellDataModel.possibleValues.addAll(possibleClasses);
        StringSimilarityUtil
            .setBestMatches(cellDataModel, possibleClasses, 5);
      }
    }

    private void enableVerifyButtonIfFirstColumnFinished(CellDataModel cellDataModel) {
      int column = cellDataModel.column;
      pageSchemaModel.getFirstColumnToScan();
    }

    /**
     * The first call sets the maximum to 100 and flags it in a tag so later calls skip that; each
     * call then sets the progress to arg2.
     */
    private void updateOcrProgressBar(Message msg) {
      ProgressBar progressBar = mView.findViewById(R.id.main_progress_bar);
      if (!Boolean.TRUE.equals(progressBar.getTag(R.string.progress_max_defined))) {
        progressBar.setTag(R.string.progress_max_defined, true);
        progressBar.setMax(100);
      }
      progressBar.setProgress(msg.arg2);
    }

    /**
     * INVISIBLE keeps the bar's space in the layout, so the screen does not shift when scanning
     * ends.
     */
    private void hideOcrProgressBar() {
      ProgressBar progressBar = mView.findViewById(R.id.main_progress_bar);
      progressBar.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Returned by isValidForm to carry the failing field and the message shown to the user; both
   * calls there pass false as result.
   */
  private class FormError {

    boolean result;
    String fieldName;
    String message;

    FormError(String fieldName, boolean result, String message) {
      this.fieldName = fieldName;
      this.result = result;
      this.message = message;
    }
  }

  /**
   * Contract the host activity must meet, enforced in onAttach.
   */
  public interface OnFragmentInteractionListener {

    /**
     * Receives the baseline model as the scan finishes.
     */
    void onOcrComplete(TableDataModel dataModel);

    /**
     * Receives the confirmed submission together with the edited table, the scanned baseline and
     * the collected feedback.
     */
    void setFormResult(FormDataModel selectedFormModel, TableDataModel tableDataModel,
        TableDataModel originalDataModel, FeedbackModel feedbackModel);

    void onPhotoRetry();

    /**
     * Its bytes are written to "images.data" when a scan completes.
     */
    byte[] getImageByteArrayList();

    FormSchemaModel getFormSchemaModel();

    FormDataModel getFormDataModel();

    Mat getOriginalTableMat();
  }
}
