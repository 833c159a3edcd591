package com.solrania.snapnload.integration;

import androidx.lifecycle.MutableLiveData;

import com.solrania.snapnload.model.FormViewModel;
import com.solrania.snapnload.ocr.model.ColumnClass;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

/**
 * The host app implements this and passes it to SnapAndLoadLib.init. The library calls back
 * through it for field data, images, logging and proof handling.
 */
public interface DomainKnowledgeInterface {
    MutableLiveData<List<ColumnClass>> observeInputFields(String inputFieldId);

    boolean hasPossibleValues(String inputFieldId);

    /**
     * The values a cell of a column with this data type may take, for picking a correction.
     */
    List<ColumnClass> getPossibleValues(String inputFieldId);

    /**
     * The values for the data type, asked for instead of getPossibleValues when
     * hasPossibleValues is true.
     */
    List<ColumnClass> getPossibleValuesWithMessage(String inputFieldId);

    Picasso initializePicasso();

    void fetchInputFields(String url, String check);

    List<ColumnClass> searchInputFields(String inputFieldId, String query, Map<String, String> stringStringMap);

    /**
     * InputFieldUtils sends one line here for each validation failure.
     */
    void log(String logTag, String message);

    /**
     * Refreshes the proof upload.
     *
     * @param proofId ID of the proof.
     **/
    void refreshProofUpload(String proofId);

    /**
     * Get proof submission status.
     *
     * @param proofId ID of the proof.
     **/
    int getProofSubmissionStatus(String proofId);

    /**
     * @return current toolbar subtitle.
     */
    String getToolbarSubtitle();

    /**
     * Get the proof file URL for displaying a photo.
     *
     * @param proofId      ID of the proof.
     * @param originalFileName original filename of the photo
     **/
    String getProofURL(String proofId, String originalFileName);

    /**
     * @return FormViewModel object
     **/
    FormViewModel mockFormViewModel();
}
