/*
 * Fetches one resource into its cache file, or reuses the file, and reports its share URI to the
 * owning ULEResourceStore. downloadFile skips the network when the file is newer than the given
 * threshold. Otherwise it sends an HTTP GET, writes the body unless the cached length equals the
 * Content-Length, and refreshes the file's modification time. Each outcome reaches putValue for
 * the key: with the URI string, with null when no URI is available, or through onDownloadFailed.
 */
package com.oplus.ule.service.internal;

import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.oplus.ule.ULEResourceStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public final class DownloadUtils {
    static final String TAG = "DownloadUtils";

    /**
     * Marker type for download callbacks; failures are reported through
     * {@link ULEResourceStore.StoreDownloadListener}.
     */
    public interface DownloadListener2 {
    }

    /**
     * Must be given a StoreDownloadListener, because every branch casts the listener to reach the
     * store.
     */
    public static void downloadFile(@NonNull DownloadListener2 listener,
            @NonNull String resKey, @NonNull String urlStr,
            @NonNull File file, long date) {
        String fileName = file.getName();
        HttpURLConnection conn = null;
        OutputStream output = null;
        // A fresh cache file is reused with no request. For example, with date 1000 and
        // lastModified 2000, the URI is reported at once.
        if (file.exists() && file.lastModified() > date) {
            Log.i(DownloadUtils.TAG, "The cache file is up-to-date : " + fileName);
            // This path is relative to the share directory and must match the jsimage folder that
            // ULEResourceStore downloads into.
            String relativeFilePath = "jsimage" + File.separator + fileName;
            ULEResourceStore store = ((ULEResourceStore.StoreDownloadListener) listener).getStore();
            Uri imageURL = store.client.getShareResBaseUri(relativeFilePath);
            if (imageURL == null) {
                Log.e("ULEServiceDownload", "Share file uri is null");
                // A missing URI still settles the key, with JSON null.
                ULEResourceStore.putValue(store, resKey, null);
            } else {
                ULEResourceStore.putValue(store, resKey, imageURL.toString());
            }
            return;
        }
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            InputStream input;
            // A read timeout of 10 s or a connect timeout of 8 s raises an exception that the
            // catch below treats as a failure.
            conn.setReadTimeout(10 * 1000); // millisecond
            conn.setConnectTimeout(8 * 1000); // millisecond
            conn.setDoInput(true);
            conn.connect();
            // Any status other than 200 is a failure. The cached file is left as it was, and the
            // finally block still runs.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "Server returned HTTP " + conn.getResponseCode()
                        + " " + conn.getResponseMessage());
                ((ULEResourceStore.StoreDownloadListener) listener).onDownloadFailed(resKey);
                return;
            }
            // A cached file whose length equals the server's Content-Length is kept; for example,
            // 5120 bytes on disk with Content-Length 5120. A missing file, an empty file or an
            // unknown length (-1) forces a rewrite.
            long len = file.exists() ? file.length() : 0;
            if (len <= 0 || conn.getContentLengthLong() != len) {
                Log.d(TAG, "Start download file from: " + urlStr);
                input = conn.getInputStream();
                // FileOutputStream truncates the existing file, so a shorter download leaves no
                // stale tail.
                output = new FileOutputStream(file);
                byte[] data = new byte[4096];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                output.flush();
                Log.d(TAG, "Download succeed: " + fileName);
            } else {
                Log.d(TAG, "The cache file length is not updated: " + fileName);
            }
            // Marks the file fresh whether it was rewritten or kept, so later calls with an older
            // threshold take the early return.
            file.setLastModified(new Date().getTime());
        } catch (Exception e) {
            Log.e(TAG, "Download task throw exception: " + e.getMessage());
            // A partial file is deleted so its length cannot pass the length check later.
            file.delete();
            ((ULEResourceStore.StoreDownloadListener) listener).onDownloadFailed(resKey);
            return;
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (conn != null) {
                    // Closes the response stream before disconnecting. An IOException here, such
                    // as after a non-200 response, is ignored.
                    conn.getInputStream().close();
                }
            } catch (IOException ignored) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Reached only after a 200 response with the file written or kept; the URI lookup is the
        // same as in the fresh-cache branch.
        String relativeFilePath = "jsimage" + File.separator + fileName;
        ULEResourceStore store = ((ULEResourceStore.StoreDownloadListener) listener).getStore();
        Uri imageURL = store.client.getShareResBaseUri(relativeFilePath);
        if (imageURL == null) {
            Log.e("ULEServiceDownload", "Share file uri is null");
            ULEResourceStore.putValue(store, resKey, null);
        } else {
            ULEResourceStore.putValue(store, resKey, imageURL.toString());
        }
    }
}
