/*
 * Entry point a host app calls to open the library's screens for a result. One init starts
 * FormsListingActivity with a list of form schemas; the other starts FormsActivity for one
 * FormViewModel, image path and Mode. Both store the given DomainKnowledgeInterface in a static
 * field that later code reads through getDomainKnowledgeInterface, so init must run first, and
 * each call replaces the previous interface. The SharedPreferences object is created only on the
 * first init, from the application rather than the activity, so it does not hold the calling
 * activity.
 */
package com.solrania.snapnload.integration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;

import com.solrania.snapnload.FormsActivity;
import com.solrania.snapnload.listing.FormsListingActivity;
import com.solrania.snapnload.model.FormViewModel;
import com.solrania.snapnload.ocr.model.FormSchemaModel;

import java.util.ArrayList;
import java.util.List;

public class SnapAndLoadLib {
    public static final String RESULT_INTENT_FORM_DATA_KEY = "form-data";
    public static final String RESULT_INTENT_FORM_ACTIONS_DATA_KEY = "form-actions-data";
    public static final String RESULT_INTENT_UNCORRECTED_FORM_DATA_KEY = "uncorrected-form-data";
    public static final String RESULT_INTENT_FILE_PATH = "param-file-path";
    public static final String RESULT_INTENT_FORM_DATA_MODEL_KEY = "form-data-model";
    public static final String RESULT_INTENT_FEEDBACK_KEY = "feedback";
    /**
     * Shared across the process; it stays null until the first init and holds whatever the latest
     * init passed.
     */
    private static DomainKnowledgeInterface domainKnowledgeInterface;
    private static final String PREF_FILE = "snapnload-shared-pref";
    /**
     * Kept once it is set; later init calls reuse it rather than reopening the preferences file.
     */
    private static SharedPreferences sharedPreferences;

    public static void init(Activity activity, DomainKnowledgeInterface domainKnowledgeInterface, List<FormSchemaModel> formSchemas, String fileProviderAuthority, int requestCode) {
        if (SnapAndLoadLib.sharedPreferences == null) {
            SnapAndLoadLib.sharedPreferences = activity.getApplication().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        }
        SnapAndLoadLib.domainKnowledgeInterface = domainKnowledgeInterface;
        Intent i = new Intent(activity, FormsListingActivity.class);
        // The cast requires formSchemas to be an ArrayList at runtime, otherwise it throws
        // ClassCastException.
        i.putParcelableArrayListExtra("forms_schema_list_key", (ArrayList<? extends Parcelable>) formSchemas);
        i.putExtra("EXTRA_FILE_PROVIDER_AUTHORITY", fileProviderAuthority);
        // The result comes back to the caller's onActivityResult with this requestCode, for
        // telling it apart from other results.
        activity.startActivityForResult(i, requestCode);
    }

    public static void init(Activity activity, DomainKnowledgeInterface domainKnowledgeInterface, FormViewModel formViewModel, String fileProviderAuthority, String imageFilePath, Mode mode, int requestCode) {
        if (SnapAndLoadLib.sharedPreferences == null) {
            SnapAndLoadLib.sharedPreferences = activity.getApplication().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        }
        SnapAndLoadLib.domainKnowledgeInterface = domainKnowledgeInterface;
        Intent i = new Intent(activity, FormsActivity.class);
        // Mode is an enum and therefore Serializable, so it travels in the Intent through the
        // Serializable putExtra overload.
        i.putExtra("mode_key", mode);
        i.putExtra("EXTRA_FILE_PROVIDER_AUTHORITY", fileProviderAuthority);
        i.putExtra("IMAGE-FILE-PATH", imageFilePath);
        i.putExtra("form_view_model_key", formViewModel);
        activity.startActivityForResult(i, requestCode);
    }

    /**
     * Returns null until one of the init methods has run.
     */
    public static DomainKnowledgeInterface getDomainKnowledgeInterface() {
        return domainKnowledgeInterface;
    }
}
