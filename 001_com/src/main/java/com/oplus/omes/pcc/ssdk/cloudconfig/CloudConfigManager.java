/*
 * Keeps the recognizer config bytes for the process and refreshes them from a remote config
 * service. getFileData loads the bytes lazily from the path saved in the "dmask_config"
 * preferences, then calls syncCloudConfig. Once the sync interval has passed and the network check
 * succeeds, syncCloudConfig builds a config client and subscribes to control items. For each
 * control item, the handler stores a new interval; if the item's version beats the stored one,
 * syncConfigFile downloads the file, keeps a backup, records paths and version, and reloads the
 * recognizer. mData is written from these callbacks, so getFileData returns the old bytes until a
 * download finishes.
 */
package com.oplus.omes.pcc.ssdk.cloudconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.util.Log;

import com.heytap.nearx.tangramconfig.DynamicAreaHost;
import com.heytap.nearx.tangramconfig.Env;
import com.heytap.nearx.tangramconfig.TangramConfigCtrl;
import com.heytap.nearx.tangramconfig.device.ApkBuildInfo;
import com.heytap.nearx.tangramconfig.observable.Scheduler;
import com.oplus.omes.pcc.ssdk.core.RecognizedBuilder;
import com.oplus.omes.pcc.ssdk.util.OmesFileReader;
import com.oplus.omes.pcc.ssdk.util.SdkUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

public class CloudConfigManager {
    private static final String CONFIG_FILE_EXPORT = "recognizer_config_internal_omes";
    private static final String PRODUCT_ID = "PRODUCT_ID_PLACEHOLDER";
    private static final String RECOGNIZER_CTRL = "recognizer_control_in";
    private static final int SYNC_INTERVAL_DEFAULT = 72;
    private static final int SYNC_INTERVAL_HOUR = 3600000;
    private TangramConfigCtrl mConfigCtrl;
    private Context mContext;
    /**
     * Volatile because the download callback replaces it on another thread while getFileData reads
     * it.
     */
    private volatile byte[] mData = null;
    private long startTime = 0;
    private static CloudConfigManager manager = null;

    private CloudConfigManager(Context context) {
        this.mContext = context;
    }

    private boolean checkSyncInterval() {
        long now = System.currentTimeMillis();
        long lastTime = this.mContext.getSharedPreferences("dmask_config", Context.MODE_PRIVATE).getLong("sync_cloud_config_time", 0L);
        int syncInterval = this.mContext.getSharedPreferences("dmask_config", Context.MODE_PRIVATE).getInt("sync_INTERVAL", 0);
        if (syncInterval == 0) {
            syncInterval = 72;
        }
        // Elapsed time is cut to whole hours: with a stored interval of 0 (taken as 72) and 71.9
        // hours passed, 71 < 72, so no sync happens.
        if ((now - lastTime) / 3600000 < syncInterval) {
            return false;
        }
        SharedPreferences.Editor editor = this.mContext.getSharedPreferences("dmask_config", Context.MODE_PRIVATE).edit();
        // The timestamp is saved before syncCloudConfig checks the network, so a call made offline
        // still starts a new interval.
        editor.putLong("sync_cloud_config_time", now);
        editor.apply();
        return true;
    }

    /**
     * Lazy singleton: only the Context given on the first call is kept, and later ones are
     * ignored.
     */
    public static synchronized CloudConfigManager getInstance(Context context) {
        if (manager == null) {
            manager = new CloudConfigManager(context);
        }
        return manager;
    }

    private int getLocalConfigVersion() {
        return this.mContext.getSharedPreferences("dmask_config", Context.MODE_PRIVATE).getInt("sync_version", 0);
    }

    private void syncConfigFile(final int version) {
        this.mConfigCtrl.create(IConfigFileService.class, CONFIG_FILE_EXPORT, 2).getConfigFile().subscribe(new Function1<File, Unit>() {
            @Override
            public Unit invoke(File f) {
                if (f != null) {
                    String syncPath = f.getAbsolutePath();
                    f.getName();
                    Context context = CloudConfigManager.this.mContext;
                    String curPath = context.getFilesDir().getAbsolutePath() + File.separator + "omes.data";
                    String bakPath = context.getFilesDir().getAbsolutePath() + File.separator + "omes.data.bak";
                    // The current file is copied to omes.data.bak before being overwritten, so
                    // getBakFileData can return the previous config.
                    SdkUtils.copyFile(curPath, bakPath);
                    SdkUtils.copyFile(syncPath, curPath);
                    SharedPreferences.Editor editor = context.getSharedPreferences("dmask_config", Context.MODE_PRIVATE).edit();
                    editor.putString("sync_path_bak", bakPath);
                    editor.putString("sync_path", curPath);
                    editor.apply();
                    CloudConfigManager.this.mData = OmesFileReader.readFile(syncPath);
                    CloudConfigManager.this.mContext.getSharedPreferences("dmask_config", Context.MODE_PRIVATE).edit().putInt("sync_version", version).apply();
                    // The reload receives the new bytes only if the recognizer has already been
                    // built.
                    if (RecognizedBuilder.recognizedManager != null) {
                        RecognizedBuilder.recognizedManager.reload(CloudConfigManager.this.mData, null);
                    }
                    long end = System.currentTimeMillis();
                    long elapsed = end - CloudConfigManager.this.startTime;
                    return null;
                }
                // A null file leaves sync_version unchanged, so a later sync with the same control
                // version downloads again.
                Log.e("pcc-sdk", "file is null");
                return null;
            }
        });
    }

    private void syncCtrlItem() {
        this.mConfigCtrl.create(IControlItemService.class, RECOGNIZER_CTRL, 0).getCtrlItem().observeOn(Scheduler.io()).subscribe(new Function1<List<ControlItem>, Unit>() {
            @Override
            public Unit invoke(List<ControlItem> controlItems) {
                Iterator<ControlItem> it = controlItems.iterator();
                while (it.hasNext()) {
                    ControlItem item = it.next();
                    Log.i("pcc-sdk", "currentVersion:" + item.currentVersion + " lastVersion:" + CloudConfigManager.this.mContext.getSharedPreferences("dmask_config", Context.MODE_PRIVATE).getInt("sync_version", 0));
                    Log.i("pcc-sdk", "disableVersions:" + item.disableVersions);
                    Log.i("pcc-sdk", "checkInterval:" + item.checkInterval + " lastInterval:" + CloudConfigManager.this.mContext.getSharedPreferences("dmask_config", Context.MODE_PRIVATE).getInt("sync_INTERVAL", 0));
                    Context context = CloudConfigManager.this.mContext;
                    int checkInterval = item.checkInterval;
                    SharedPreferences.Editor editor = context.getSharedPreferences("dmask_config", Context.MODE_PRIVATE).edit();
                    // Each item overwrites the stored interval, so with several items the last
                    // one's checkInterval governs; a 0 makes checkSyncInterval fall back to 72
                    // hours.
                    editor.putInt("sync_INTERVAL", checkInterval);
                    editor.apply();
                    // sync_version changes only inside the file callback, so every item whose
                    // currentVersion exceeds it starts its own download.
                    if (item.currentVersion > CloudConfigManager.this.getLocalConfigVersion()) {
                        CloudConfigManager.this.syncConfigFile(item.currentVersion);
                    }
                }
                return null;
            }
        }, new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable t) {
                Log.e("pcc-sdk", String.valueOf(t.getMessage()));
                return null;
            }
        });
    }

    public byte[] getBakFileData() {
        // Replaces mData with the backup written by syncConfigFile; getFileData then returns these
        // bytes until a new download lands.
        String path = this.mContext.getSharedPreferences("dmask_config", Context.MODE_PRIVATE).getString("sync_path_bak", "");
        byte[] readFile = OmesFileReader.readFile(path);
        this.mData = readFile;
        return readFile;
    }

    public byte[] getFileData() {
        if (this.mData == null) {
            String path = this.mContext.getSharedPreferences("dmask_config", Context.MODE_PRIVATE).getString("sync_path", "");
            this.mData = OmesFileReader.readFile(path);
        }
        // Runs on every getFileData call; it returns quickly while the interval has not passed,
        // and any download it starts finishes asynchronously.
        syncCloudConfig();
        return this.mData;
    }

    public void syncCloudConfig() {
        Log.i("pcc-sdk", "syncCloudConfig...");
        if (!checkSyncInterval()) {
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) this.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        // A null capabilities object, or one lacking capability 12, ends the sync here after the
        // interval timestamp has already been saved.
        if (nc == null || !nc.hasCapability(12)) {
            return;
        }
        this.startTime = System.currentTimeMillis();
        Log.i("pcc-sdk", "syncCloudConfig release");
        // A new client is built on each sync that gets this far, and mConfigCtrl must be set
        // before syncCtrlItem and syncConfigFile use it.
        this.mConfigCtrl = new TangramConfigCtrl.Builder().productId(PRODUCT_ID).apiEnv(Env.RELEASE).setBuildInfo(new ApkBuildInfo("", "", "")).areaHost(new DynamicAreaHost()).build(this.mContext);
        syncCtrlItem();
    }
}
