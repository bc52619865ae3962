/*
 * Tracks the download of resources named by keys in a JSON document, and hands the rewritten JSON
 * to the client once every key is settled. The constructor parses the JSON and marks each key
 * unfinished. downloadResources reads each key's URL and submits a DownloadTask2 for it. Each
 * outcome comes back through putValue, either through StoreDownloadListener or from DownloadUtils.
 * putValue stores a share URI string or JSON null, flips the key's status, and calls
 * client.updateData when allDownloaded holds. A read-write lock guards the JSON object between the
 * URL-reading loop and the callbacks, which run on download threads.
 */
package com.oplus.ule;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.ule.service.internal.DownloadTask2;
import com.oplus.ule.service.internal.DownloadUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ule resource store.
 */
public final class ULEResourceStore {
    private static final String TAG = "ULEServiceDownload";

    public final @NonNull String cacheKey;
    public final @NonNull String jsonText;
    public final @NonNull String subDir;
    public final @NonNull String[] resourceKeys;
    public final @NonNull ULEServiceClient client;
    /**
     * Null when jsonText does not parse; downloadResources then passes the raw text to the client
     * instead.
     */
    public final @Nullable JSONObject jsonObject;
    /**
     * Maps each resource key to TRUE once its result is written. The map is raw, so allDownloaded
     * casts its values on read. Duplicate keys collapse to one entry.
     */
    public final @NonNull HashMap downloadStatus = new HashMap();
    /**
     * putValue takes the write lock, and downloadResources takes the read lock while it reads
     * URLs.
     */
    public final @NonNull ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Instantiates a new Ule resource store.
     *
     * @param cacheKey     the cache key
     * @param jsonText     the json text
     * @param subDir       the sub dir
     * @param resourceKeys the resource keys
     * @param client       the client
     */
    public ULEResourceStore(@NonNull String cacheKey, @NonNull String jsonText,
            @NonNull String subDir, @NonNull String[] resourceKeys,
            @NonNull ULEServiceClient client) {
        this.cacheKey = cacheKey;
        this.jsonText = jsonText;
        this.subDir = subDir;
        this.resourceKeys = resourceKeys;
        this.client = client;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonText);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to create json object");
            jsonObject = null;
        }
        this.jsonObject = jsonObject;
        // Every key starts FALSE, so allDownloaded stays false until putValue has run for each
        // key; with an empty key array it is true at once.
        for (int i = 0; i < resourceKeys.length; i++) {
            downloadStatus.put(resourceKeys[i], Boolean.FALSE);
        }
    }

    /**
     * Records one resource's outcome and, if no key is still FALSE afterwards, pushes the whole
     * JSON to the client. It is called from download threads, so the write lock covers the status
     * flip, the JSON put and the completion check together.
     */
    public static void putValue(@NonNull ULEResourceStore that,
            @NonNull String key, @Nullable String value) {
        that.lock.writeLock().lock();
        // Status is set before the put, so even a failed put counts the key as finished.
        that.downloadStatus.put(key, Boolean.TRUE);
        try {
            Object jsonValue = value;
            if (value == null) {
                // A null value is stored as JSONObject.NULL, because JSONObject.put with null
                // removes the key instead of keeping it.
                jsonValue = JSONObject.NULL;
            }
            that.jsonObject.put(key, jsonValue);
            if (that.allDownloaded()) {
                that.client.updateData(that.cacheKey, that.jsonObject.toString(),
                        that.subDir);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Failed to put JSON value");
            // The completion check still runs after a failed put, so one bad value does not stop
            // the client from getting the data.
            if (that.allDownloaded()) {
                that.client.updateData(that.cacheKey, that.jsonObject.toString(),
                        that.subDir);
            }
        } finally {
            that.lock.writeLock().unlock();
        }
    }

    /**
     * Download resources.
     */
    public void downloadResources(long date) {
        String targetPath = client.getShareResDir();
        // Without parsed JSON or a target directory nothing can be downloaded, so the unmodified
        // text is delivered straight away.
        if (jsonObject == null || TextUtils.isEmpty(targetPath)) {
            Log.e(TAG, "Data or file path is null: path: " + targetPath);
            client.updateData(cacheKey, jsonText, subDir);
            return;
        }
        // One listener serves every key; it reports a failure by writing JSON null through
        // putValue.
        StoreDownloadListener listener = new StoreDownloadListener();
        for (int i = 0; i < resourceKeys.length; i++) {
            String resourceKey = resourceKeys[i];
            String url = null;
            // The read lock keeps this lookup from racing with putValue writes from tasks already
            // started for earlier keys.
            lock.readLock().lock();
            try {
                if (jsonObject.has(resourceKey)) {
                    url = jsonObject.getString(resourceKey);
                }
            } catch (JSONException e) {
                Log.e(TAG, "Failed to get JSON value");
            } finally {
                lock.readLock().unlock();
            }
            // This local shadows the subDir field, which is still what updateData receives. The
            // folder name must match the relative path DownloadUtils builds for the share URI.
            String subDir = "jsimage";
            String fileDir = targetPath + File.separator + subDir;
            // A missing key or empty value counts as failed, so the key is still settled and
            // completion is not blocked.
            if (TextUtils.isEmpty(url)) {
                Log.e("DownloadUtils", "url is null");
                listener.onDownloadFailed(resourceKey);
                continue;
            }
            // Reject malformed URLs before scheduling the download.
            try {
                // The URL is only parsed here to check it. For example, "img/a.png" has no
                // protocol, throws MalformedURLException, and is settled as failed.
                new URL(url);
            } catch (MalformedURLException | NullPointerException e) {
                Log.e("DownloadUtils", "url is invalid: " + e);
                listener.onDownloadFailed(resourceKey);
                continue;
            }
            // Each resource gets its own single-thread executor. Calling shutdown right after
            // submit lets the queued task finish, and the thread ends afterwards.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            try {
                executor.submit(new DownloadTask2(listener, resourceKey, url, fileDir, date));
            } catch (Exception e) {
                Log.e("DownloadUtils", "Run download task failed");
                listener.onDownloadFailed(resourceKey);
            } finally {
                executor.shutdown();
            }
        }
    }

    /**
     * True when no key is still FALSE; putValue calls it while holding the write lock.
     */
    public boolean allDownloaded() {
        for (Boolean value : (Collection<Boolean>) downloadStatus.values()) {
            if (!value) {
                return false;
            }
        }
        return true;
    }

    /**
     * Marks a resource as finished without a file when its download fails.
     */
    public final class StoreDownloadListener implements DownloadUtils.DownloadListener2 {
        /**
         * Stores JSON null for the key, which also marks it finished and may complete the store.
         */
        public void onDownloadFailed(@NonNull String key) {
            Log.e(TAG, "onDownloadFailed: -1");
            putValue(ULEResourceStore.this, key, null);
        }

        /**
         * Returns the store that created this listener.
         */
        public ULEResourceStore getStore() {
            // Lets DownloadUtils reach the store's client and putValue from a listener typed only
            // as DownloadListener2.
            return ULEResourceStore.this;
        }
    }
}
