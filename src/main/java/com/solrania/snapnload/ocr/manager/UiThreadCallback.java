/*
 * Receives Messages that CustomThreadPoolManager forwards from worker tasks.
 */
package com.solrania.snapnload.ocr.manager;

import android.os.Message;

public interface UiThreadCallback {
    void publishToUiThread(Message message);
}
