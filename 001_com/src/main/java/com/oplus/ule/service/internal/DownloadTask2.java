/*
 * Downloads one resource into a cache directory while holding a file lock, naming the file after
 * the MD5 of its URL. run computes the name and creates the directory. It then retries
 * FileChannel.lock on a sibling .lock file for up to 30 seconds, and delegates to
 * DownloadUtils.downloadFile with the freshness threshold. A failure before or during the locked
 * section settles the key as failed through the store's listener.
 */
package com.oplus.ule.service.internal;

import android.os.SystemClock;
import android.util.Log;

import com.oplus.ule.ULEResourceStore;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class DownloadTask2 implements Runnable {
    public final DownloadUtils.DownloadListener2 listener;
    public final String resourceKey;
    public final String url;
    public final String dir;
    /**
     * A cache file whose lastModified, in epoch milliseconds, is later than this value counts as
     * fresh and is not fetched again.
     */
    public final long lastModifiedThreshold;

    /**
     * The listener is taken as the store's concrete type because results and failures are routed
     * through its store.
     */
    public DownloadTask2(ULEResourceStore.StoreDownloadListener listener, String resourceKey,
            String url, String dirs, long date) {
        this.listener = listener;
        this.resourceKey = resourceKey;
        this.url = url;
        this.dir = dirs;
        this.lastModifiedThreshold = date;
    }

    @Override
    public void run() {
        DownloadUtils.DownloadListener2 listener = this.listener;
        String key = this.resourceKey;
        String url = this.url;
        // The cache file is named after the hex-encoded MD5 of the URL.
        String fileName;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // OR-ing with 0xffffff00 forces an eight-digit hex string whose last two digits
                // are the byte. For example, byte 0x0a gives "ffffff0a", then "0a", so leading
                // zeros are kept.
                builder.append(Integer.toHexString(b & 0xff | 0xffffff00).substring(6));
            }
            fileName = builder.toString();
        } catch (Exception e) {
            Log.e("ULEServiceUtils", "Failed to get MD5");
            fileName = null;
        }
        // Without a name there is no target file, so the key is settled as failed.
        if (fileName == null) {
            Log.e(DownloadUtils.TAG, "Get Md5 file name failed");
            ((ULEResourceStore.StoreDownloadListener) listener).onDownloadFailed(resourceKey);
            return;
        }
        String dirs = this.dir;
        File destFile = new File(dirs, fileName);
        // If mkdirs fails, opening the lock file below throws, and the key is settled as failed in
        // the catch.
        if (destFile.getParentFile() != null && !destFile.getParentFile().exists()) {
            destFile.getParentFile().mkdirs();
        }
        FileChannel fileChannel = null;
        FileLock fileLock = null;
        try {
            // The lock is held on a sibling file, so downloadFile can rewrite the cache file
            // itself while the lock is held.
            File lockFile = new File(dirs, fileName + ".lock");
            RandomAccessFile file = new RandomAccessFile(lockFile, "rw");
            fileChannel = file.getChannel();
            long time = SystemClock.elapsedRealtime();
            // lock() blocks while another process holds the lock, but throws
            // OverlappingFileLockException if this process already holds it. The loop therefore
            // retries, and after 30 seconds the timeout turns into a failure.
            while (true) {
                try {
                    fileLock = fileChannel.lock();
                    break;
                } catch (Exception ignored) {
                    if (SystemClock.elapsedRealtime() - time > 30000) {
                        throw new RuntimeException("Wait file lock timeout");
                    }
                }
            }
            // Runs only while the lock is held, so tasks for the same URL do not write the file at
            // the same time.
            DownloadUtils.downloadFile(
                    listener, key, url, destFile, this.lastModifiedThreshold);
        } catch (Exception e) {
            Log.e(DownloadUtils.TAG, "Lock file exception: " + e);
            ((ULEResourceStore.StoreDownloadListener) listener).onDownloadFailed(resourceKey);
        } finally {
            // Release and close errors are ignored; the outcome has already been reported.
            try {
                if (fileLock != null) {
                    fileLock.release();
                }
                if (fileChannel != null) {
                    fileChannel.close();
                }
            } catch (Exception ignored) {}
        }
    }
}
