// Stand-in for the browser tools' properties file, which can't be had: a java.util.Properties file in the given folder, read by load() and written back on each store.
package com.heytap.browser.tools.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public final class PropertiesFile {
    /** Where the file lies; only public external storage is used. */
    public enum StoreLocation {
        EXT_PUBLIC
    }

    private final File mFile;
    private final Properties mProperties = new Properties();
    private boolean mLoaded;

    public PropertiesFile(String dirPath, String fileName, StoreLocation location) {
        mFile = new File(dirPath, fileName);
    }

    /** Loaded only when the file exists and reads; otherwise isLoaded() stays false. */
    public void load(Context context) {
        if (!mFile.isFile()) {
            return;
        }
        try (InputStream in = new FileInputStream(mFile)) {
            mProperties.load(in);
            mLoaded = true;
        } catch (Exception e) {
            mLoaded = false;
        }
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public String getProperty(String key, String defaultValue) {
        return mProperties.getProperty(key, defaultValue);
    }

    public boolean getBooleanProperty(String key, boolean defaultValue) {
        String value = mProperties.getProperty(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public void storeProperty(String key, String value) {
        mProperties.setProperty(key, value == null ? "" : value);
        try (OutputStream out = new FileOutputStream(mFile)) {
            mProperties.store(out, null);
        } catch (Exception ignored) {
            // a failed write leaves the value in memory only
        }
    }

    public void storeProperty(String key, boolean value) {
        storeProperty(key, String.valueOf(value));
    }
}
