/*
 * Downloads a URL into a file on JobIntentService's background worker and reports through a
 * ResultReceiver carried in the intent. Callers queue an intent holding the extras receiver, url
 * and filePath with enqueueWork. onHandleWork then streams the response body into the file and
 * sends DOWNLOAD_PROGRESS bundles whose downloadProgress is a whole percent. It ends with
 * DOWNLOAD_FINISHED, or, on an IOException, deletes the file and sends DOWNLOAD_FAILED.
 */
package com.sylarel.snappy.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloaderJobService extends JobIntentService {
    /**
     * Every enqueue uses this one job ID, so all downloads go into the same JobIntentService
     * queue.
     */
    private static final int JOB_ID = 1001;
    public static final int DOWNLOAD_FINISHED = 1;
    public static final int DOWNLOAD_FAILED = 2;
    public static final int DOWNLOAD_PROGRESS = 3;

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, DownloaderJobService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        File file = new File(intent.getStringExtra("filePath"));
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(intent.getStringExtra("url")).openConnection();
            // A status other than 200 becomes an IOException, so it takes the same delete-and-fail
            // path as a network error.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            long total = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                    done += read;
                    // This is the percent of a known length: 4096 of 8192 bytes gives 50. When the
                    // server sends no length (-1), it stays 0.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // Sending only on a change caps progress messages at 101 per download (0 to
                    // 100), instead of one per 8 KiB read.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        Bundle progress = new Bundle();
                        progress.putInt("downloadProgress", percent);
                        receiver.send(DOWNLOAD_PROGRESS, progress);
                    }
                }
            }
            receiver.send(DOWNLOAD_FINISHED, null);
        } catch (IOException e) {
            // Removes the partly written file, so a failed download leaves nothing at the target
            // path.
            file.delete();
            receiver.send(DOWNLOAD_FAILED, null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
