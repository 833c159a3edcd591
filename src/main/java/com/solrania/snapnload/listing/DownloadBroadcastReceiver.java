/*
 * Acts when the download whose id is stored in shared preferences finishes, and ignores every
 * other download broadcast. It copies the downloaded file from its stored path into the model file
 * path in 1 KB chunks. If copying fails after the output was opened, the partly written model file
 * is deleted. Whichever streams were opened are closed at the end.
 */
package com.solrania.snapnload.listing;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solrania.snapnload.ocr.util.ModelUtil;
import com.solrania.snapnload.util.SharedPrefUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DownloadBroadcastReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "DwnldBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The id is -1 when the broadcast carries no download id.
        long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        long downloadModelId = SharedPrefUtil.getLongValue(context, "ocr_model_dwnld_key", -1);
        if (referenceId == downloadModelId) {
            FileInputStream input = null;
            FileOutputStream output = null;
            try {
                File temp = new File(SharedPrefUtil.getStringValue(context, "ocr_model_file_path_key", ""));
                input = new FileInputStream(temp);
                output = new FileOutputStream(ModelUtil.getModelFilePath(context));

                byte[] buffer = new byte[1024];
                int read;
                // read returns -1 at end of file, and only the bytes read in each pass are
                // written.
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }

            } catch (IOException e) {
                Log.e(LOG_TAG, "Model file download Error!", e);
                // A failure before the output opened leaves any existing model file in place.
                if (output != null) {
                    File model = new File(String.valueOf(ModelUtil.getModelFilePath(context)));
                    if (model.exists() && !model.delete()) {
                        Log.e(LOG_TAG, "Could not remove incomplete model file");
                    }
                }
            } finally {
                try {
                    if (input != null) input.close();
                    if (output != null) output.close();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Exception while copying model to internal storage", e);
                }
            }
        }
    }
}
