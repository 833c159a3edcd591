/*
 * Watches one DownloadManager download on its own thread and tells a Handler when it has ended, so
 * the caller can react on the handler's thread. run wakes once a second, queries the download by
 * id, and sends the same message code for success, failure or a missing entry, then stops.
 */
package com.solrania.snapnload.extraction;

import android.app.DownloadManager;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

/**
 * Polls the download manager every second and sends message 100001 to the handler once the
 * download is over: complete, failed or gone.
 */
public class DownloadProgressCounter extends Thread {
    private static final int MESSAGE_DOWNLOAD_COMPLETE = 100001;
    private final Handler handler;
    private final DownloadManager manager;
    private final long downloadId;
    private final DownloadManager.Query query;
    private Cursor cursor;
    private int totalBytes;

    public DownloadProgressCounter(Handler handler, DownloadManager mgr, long downloadId) {
        this.handler = handler;
        this.manager = mgr;
        this.downloadId = downloadId;
        this.query = new DownloadManager.Query();
        this.query.setFilterById(downloadId);
    }

    @Override
    public void run() {
        // A download id of zero or less makes run return at once without sending any message.
        while (downloadId > 0) {
            try {
                Thread.sleep(1000);
                // Each pass opens a new cursor, which is closed before the pass ends or before
                // leaving the loop.
                cursor = manager.query(query);
                if (cursor.moveToFirst()) {
                    if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                            == DownloadManager.STATUS_FAILED) {
                        cursor.close();
                        handler.sendEmptyMessage(MESSAGE_DOWNLOAD_COMPLETE);
                        break;
                    }
                    // The total size is read again on each pass until it turns positive, since the
                    // download manager may not know it before the transfer starts.
                    if (totalBytes <= 0) {
                        totalBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    }

                    // With totalBytes 5000, the message goes out on the first poll that reads 5000
                    // bytes downloaded; the totalBytes > 0 check stops 0 == 0 from counting as
                    // done before the size is known.
                    if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                            == totalBytes && totalBytes > 0) {
                        Message msg = new Message();
                        msg.what = MESSAGE_DOWNLOAD_COMPLETE;
                        handler.sendMessage(msg);
                        // the next sleep throws InterruptedException, which ends the loop
                        interrupt();
                    }
                } else {
                    // No row means the download was removed, and the same message is sent, so the
                    // handler cannot tell this from success or failure.
                    cursor.close();
                    handler.sendEmptyMessage(MESSAGE_DOWNLOAD_COMPLETE);
                    break;
                }
                cursor.close();
            } catch (Exception e) {
                // Any exception, including the one raised by the interrupt after completion, ends
                // the thread without sending another message.
                break;
            }
        }
    }
}
