/*
 * Produces and caches one identifier per install for the process. initIdentity does the work under
 * a class lock. It reads a stored value from SharedPreferences, or else derives one by hashing an
 * id from HeytapIdUtil. It then either publishes the value in sUuid and writes it back on a
 * background task, or keeps it only in memory as sTmpUuid when it came from a fallback source.
 * getUuid and the random IMEI/UUID helpers call initIdentity first, and in debug builds those
 * helpers read and write overrides in a properties file on external storage. An IdentityInfo
 * record carries the value's source and the stores to write, and is handed to an optional
 * IStatCallback.
 */
package com.heytap.browser.tools.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.heytap.browser.tools.ExecutableTask;
import com.heytap.browser.tools.StringConstants;
import com.heytap.browser.tools.TaskExecutor;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.UUID;

import logging.LogHelper;
import kotlin.text.StringsKt;

/**
 * 系统标识生成及管理。
 */
public class IdentityUtil {
    private static final String TAG = "IdentityUtil";
    private static final String EXT_IDENTITY_FILE_NAME = "identity";

    /**
     * Built in the static block below as the external storage root, then CONFIG_ROOT_DIR, then
     * Browser/.config. It is used unless DeviceUtil.isOpsBrand is true, and on those devices it is
     * the older location that readFromExStoreFile falls back to.
     */
    private static final String BROWSER_CONFIG_DIR_PATH;

    static {
        StringBuilder builder = new StringBuilder();
        builder.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        builder.append(File.separator);
        // StringsKt.append appends each vararg in order, so the builder gets CONFIG_ROOT_DIR, a
        // separator, "Browser" and a trailing separator.
        StringsKt.append(builder, StringConstants.CONFIG_ROOT_DIR, File.separator, "Browser", File.separator);
        BROWSER_CONFIG_DIR_PATH = builder.append(".config").toString();
    }

    /**
     * Same directory without the CONFIG_ROOT_DIR segment; getStoragePath picks it when
     * DeviceUtil.isOpsBrand is true.
     */
    private static final String BROWSER_CONFIG_DIR_PATH_OPS =
            Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator
                    + "Browser"
                    + File.separator
                    + ".config";

    private static final String PREF_IDENTITY = "pref_identity";
    /**
     * 存储uuid信息的键
     */
    private static final String PREF_KEY_UUID = "identity.uuid";

    /**
     * Created and loaded lazily by readFromDebugFile, and only in debug builds. The reset and set
     * methods persist through it only once it is loaded; until then their changes live in memory
     * only.
     */
    private static PropertiesFile sDebugPropertiesFile = null;

    private static final String DEBUG_FILE_NAME = "identity_debug.txt";
    private static final String DEBUG_KEY_UUID_RANDOM_ENABLE = "identity.random.uuid.enable";
    private static final String DEBUG_KEY_UUID_RANDOM = "identity.random.uuid";
    private static final String DEBUG_KEY_RANDOM_IMEI_ENABLED = "identity.random.imei.enabled";
    private static final String DEBUG_KEY_RANDOM_IMEI = "identity.random.imei";

    /**
     * Bit flags OR-ed into IdentityInfo.stores: addStore(STORE_EX_FILE) then addStore(STORE_PREF)
     * gives 0b11, and shouldStoreTo then answers true for both.
     */
    private static final int STORE_PREF = 0b01; // 1 读取/存储到SP中
    private static final int STORE_EX_FILE = 0b10; // 2 读取/存储到外部存储中

    private static final int SYNC_START = 1;
    private static final int SYNC_END = 2;
    /**
     * 0 before the first initIdentity, SYNC_START while one runs, SYNC_END after it; volatile so
     * the lock-free checks in initIdentity see the latest value.
     */
    private static volatile int sSyncState = 0;
    /**
     * Cached result of isIsolated: 0 not checked yet, 1 isolated, -1 not isolated; written only
     * inside the class lock.
     */
    private static int sIsIsolated = 0;

    /**
     * Holds a value that came from pref or from a guest id and is therefore allowed to be
     * persisted.
     */
    private static volatile String sUuid = null;
    private static volatile String sTmpUuid = null; // 非持久来源的uuid
    private static boolean sRandomImeiEnabled = false;
    private static String sRandomImei = null;
    private static boolean sRandomUUIDEnable = false;
    private static String sRandomUUID = null;

    private static IStatCallback sCallback;

    private static SpFactory mSpFactory = SpFactory.Holder.INSTANCE;

    public interface IStatCallback {
        void onIdentityStat(Context context, IdentityInfo info);
    }

    /**
     * Wipes the whole pref_identity file on a pool thread and swallows any failure. The in-memory
     * sUuid is left unchanged, and initIdentity does not reload while sUuid is set, so getUuid
     * keeps returning the old value.
     */
    public static void clearStoreCache(Context context) {
        if (context == null) {
            return;
        }
        BrowserToolsThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    mSpFactory.getClass();
                    context.getSharedPreferences(PREF_IDENTITY, Context.MODE_PRIVATE).edit().clear().apply();
                } catch (Throwable ignored) {
                }
            }
        });
    }

    /**
     * MD5Utils.checkSum of a fresh random UUID string; called only by resetRandomUuid for the
     * debug override, never for the real identifier.
     */
    private static String generateRandomUuid() {
        return MD5Utils.checkSum(UUID.randomUUID().toString());
    }

    /**
     * Fills identity with a new value and marks both stores for writing. It asks HeytapIdUtil for
     * id type 2 (guest id, per the comments), then type 1, passing !isMainThread as the third
     * argument, and if both are empty it falls back to a random UUID. Only the guest-id path
     * leaves forceNonStore false.
     */
    private static void generateUuid(Context context, IdentityInfo identity) {
        identity.type = "create";
        identity.initSource = "create";

        identity.addStore(STORE_EX_FILE);
        identity.addStore(STORE_PREF);

        boolean isMainThread = isMainThread();
        // 先尝试从游客id拿
        String guestId = HeytapIdUtil.getHeytapId(context, 2, !isMainThread);
        if (TextUtils.isEmpty(guestId)) {
            // 再尝试从开机id拿
            String openId = HeytapIdUtil.getHeytapId(context, 1, !isMainThread);

            if (TextUtils.isEmpty(openId)) {
                // 保底 极端异常情况
                openId = UUID.randomUUID().toString();
            }
            guestId = openId;

            // 此不能存储到文件，重启后可能可以拿到实际的游客id
            // 只能使用内存缓存
            identity.forceNonStore = true;
        }

        // Wraps the source id between fixed text before hashing: id g becomes
        // checkSum("8877&g&7788"), so the same source id always yields the same uuid.
        identity.uuid = MD5Utils.checkSum(String.format(Locale.US, "%s&%s&7788", "8877", guestId));
    }

    /**
     * Returns the debug IMEI override, creating one through resetRandomImei on first use; it does
     * not itself check the enable switch or the build type.
     */
    public static String getRandomImei(Context context) {
        initIdentity(context);

        if (TextUtils.isEmpty(sRandomImei)) {
            return resetRandomImei(context);
        }
        return sRandomImei;
    }

    /**
     * Same pattern as getRandomImei, for the debug UUID override.
     */
    public static String getRandomUUID(Context context) {
        initIdentity(context);

        if (TextUtils.isEmpty(sRandomUUID)) {
            return resetRandomUuid(context);
        }
        return sRandomUUID;
    }

    private static String getStoragePath(Context context) {
        return DeviceUtil.isOpsBrand(context) ? BROWSER_CONFIG_DIR_PATH_OPS : BROWSER_CONFIG_DIR_PATH;
    }

    /**
     * In debug builds with the random-UUID switch on, returns the override instead. Otherwise it
     * prefers sUuid and falls back to sTmpUuid. It returns null when HeytapIdUtil is not
     * authorised, when the process is isolated, or when the main thread skipped initIdentity while
     * another thread was still running it.
     */
    public static String getUuid(Context context) {
        initIdentity(context);

        if (sRandomUUIDEnable && AppUtils.isDebug(context)) {
            return getRandomUUID(context);
        }

        if (sUuid == null && sTmpUuid != null) {
            return sTmpUuid;
        }

        return sUuid;
    }

    private static boolean hasWriteStoragePermission(Context context) {
        return context.checkPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Process.myPid(),
                Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public static void initIdentity(Context context) {
        if (!HeytapIdUtil.isAuthorize()) {
            return;
        }
        // The main thread does not block on the lock while another thread initialises; it reads
        // whatever sUuid/sTmpUuid hold at that moment.
        if (isMainThread() && sSyncState == SYNC_START) {
            return;
        }

        // Lock-free fast path: work is done once a persistent uuid exists, or while the SDK has
        // not initialised id type 2. If only a temporary uuid exists and the SDK has since
        // initialised, the body runs again so a guest-id based value can be derived.
        if (sSyncState == SYNC_END //
                && (sUuid != null || !HeytapIdUtil.isInitedFromSDK(2))) {
            return;
        }

        synchronized (IdentityUtil.class) {
            // Re-checked under the lock so threads that queued behind the first caller do not
            // repeat the work.
            if (sSyncState == SYNC_END //
                    && (sUuid != null || !HeytapIdUtil.isInitedFromSDK(2))) {
                return;
            }

            sSyncState = SYNC_START;

            if (sIsIsolated == 0) {
                sIsIsolated = isIsolated(context) ? 1 : -1;
            }
            if (sIsIsolated == 1) {
                Log.w(TAG, LogHelper.formatMessage(null, "initIdentity: isolated"));

                // Finishes without any uuid. Later calls still re-enter the lock when the SDK
                // reports type 2 initialised, but they stop at the cached isolation flag.
                sSyncState = SYNC_END;
                return;
            }

            final Context appContext = context.getApplicationContext();

            final IdentityInfo identity = new IdentityInfo();
            identity.type = "load";

            identity.initBy = "initIdentity";

            // 从本地SharedPreferences读取
            readFromPref(context, identity);

            // Empty means nothing was stored, or the stored value was one of the values rejected
            // by isErrorStoredUUid; in both cases a new one is derived.
            if (TextUtils.isEmpty(identity.uuid)) {
                generateUuid(context, identity);
            }

            // A fallback-derived uuid stays in memory only, and the first one is kept, so later
            // runs while the guest id is still unavailable do not change what getUuid returns.
            if (identity.forceNonStore) {
                if (sTmpUuid == null) {
                    sTmpUuid = identity.uuid;
                }
            } else {
                // sUuid is published before the write-back task runs, so getUuid can return a
                // value that pref does not hold yet.
                sUuid = identity.uuid;
                TaskExecutor.execute(new ExecutableTask("initIdentity") {
                    @Override
                    public void execute() {
                        storeIdentity(appContext, identity);
                        statUuid(context, identity);
                    }
                });
            }
            LogHelper.log(
                    TAG,
                    "initIdentity: success, duidInit=%s, uuid=%s",
                    HeytapIdUtil.isInitedFromSDK(2),
                    sUuid
            );

            sSyncState = SYNC_END;
        }
    }

    /**
     * Treats two specific stored values as unusable, so both readers handle them like an empty
     * store and a new uuid is generated; context is not read.
     */
    private static boolean isErrorStoredUUid(Context context, String uuid) {
        return
                TextUtils.equals("f7e99d45beccd1c5f30e2ba8fd880fa8", uuid)
                        ||
                        TextUtils.equals("70de2a4fecbbe4cb61d3f6ed3907f8f1", uuid);
    }

    /**
     * Calls Process.isIsolated by reflection. If that throws, including on a null result, it
     * probes by creating and deleting a temp file in the cache dir and treats failure as isolated.
     */
    private static boolean isIsolated(Context context) {
        try {
            Class<?> cls_Process = Process.class;
            Method method_isIsolated = cls_Process.getMethod("isIsolated");
            Object result = method_isIsolated.invoke(null);
            return Boolean.valueOf(result.toString());
        } catch (Throwable e) {
            // 反射不可用时，能否在缓存目录创建文件来判断
            try {
                File.createTempFile("test_isolated", ".tmp", context.getCacheDir()).delete();
                return false;
            } catch (Throwable ee) {
                return true;
            }
        }
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Needs both the stored switch and a debug build, so release builds always get false.
     */
    public static boolean isRandomImeiEnabled(Context context) {
        initIdentity(context);
        return sRandomImeiEnabled && AppUtils.isDebug(context);
    }

    public static boolean isRandomUUIDEnabled(Context context) {
        initIdentity(context);
        return sRandomUUIDEnable && AppUtils.isDebug(context);
    }

    /**
     * 判断是否为非持久依赖的uuid
     */
    public static boolean isTmpUUID(String uuid) {
        // A null on either side means not temporary, so this returns false before any temporary
        // uuid exists.
        if (uuid == null || sTmpUuid == null) {
            return false;
        }
        return TextUtils.equals(uuid, sTmpUuid);
    }

    /**
     * Non-debug builds never touch the file. The PropertiesFile is created and loaded once; if
     * loading fails it stays unloaded and is not retried, and the four override fields keep their
     * defaults. When loaded, the fields are refreshed from it on every call.
     */
    private static boolean readFromDebugFile(Context context) {
        if (!AppUtils.isDebug(context)) {
            return false;
        }
        if (sDebugPropertiesFile == null) {
            sDebugPropertiesFile = new PropertiesFile(
                    getStoragePath(context),
                    DEBUG_FILE_NAME,
                    PropertiesFile.StoreLocation.EXT_PUBLIC);
            sDebugPropertiesFile.load(context);
        }

        if (sDebugPropertiesFile != null && sDebugPropertiesFile.isLoaded()) {
            sRandomUUIDEnable = sDebugPropertiesFile.getBooleanProperty(DEBUG_KEY_UUID_RANDOM_ENABLE, false);
            sRandomUUID = sDebugPropertiesFile.getProperty(DEBUG_KEY_UUID_RANDOM, null);
            sRandomImeiEnabled = sDebugPropertiesFile.getBooleanProperty(DEBUG_KEY_RANDOM_IMEI_ENABLED, false);
            sRandomImei = sDebugPropertiesFile.getProperty(DEBUG_KEY_RANDOM_IMEI, null);

            return true;
        }
        return false;
    }

    /**
     * Reads the uuid from the identity file under getStoragePath. When DeviceUtil.isOpsBrand is
     * true and that file is empty, it tries the older BROWSER_CONFIG_DIR_PATH copy and sets
     * STORE_EX_FILE if one is found. It returns true only when a usable value differs from
     * identity.uuid, replacing it with source "exConfig". A missing or rejected value also sets
     * STORE_EX_FILE.
     */
    private static boolean readFromExStoreFile(final Context context, IdentityInfo identity) {
        String storeUuid;

        File storeFile = new File(getStoragePath(context), EXT_IDENTITY_FILE_NAME);
        storeUuid = FileUtils.readFile(storeFile);

        if (TextUtils.isEmpty(storeUuid)
                && DeviceUtil.isOpsBrand(context) ) {
            // ops适配，尝试从从原来的路径读取uuid再迁移到新的储存路径
            File storeFile_ops = new File(BROWSER_CONFIG_DIR_PATH, EXT_IDENTITY_FILE_NAME);
            storeUuid = FileUtils.readFile(storeFile_ops);

            if (!TextUtils.isEmpty(storeUuid)) {
                identity.addStore(STORE_EX_FILE);
            }
        }

        if (!TextUtils.isEmpty(storeUuid) && !isErrorStoredUUid(context, storeUuid)) {
            if (!storeUuid.equals(identity.uuid)) {
                identity.initSource = "exConfig";
                identity.uuid = storeUuid;
                return true;
            }
        } else {
            // 读取失败  强制外部存储位置重新写入
            identity.addStore(STORE_EX_FILE);
        }
        return false;
    }

    /**
     * Loads the debug overrides first, then the pref value. A usable value that equals
     * identity.uuid returns false and changes nothing. A missing or rejected one sets STORE_PREF
     * so storeIdentity writes it back.
     */
    private static boolean readFromPref(Context context, IdentityInfo identity) {
        String storeUuid;

        // 从开发者文件中读取
        readFromDebugFile(context);

        mSpFactory.getClass();
        SharedPreferences prefs = context.getSharedPreferences(PREF_IDENTITY, Context.MODE_PRIVATE);
        storeUuid = prefs.getString(PREF_KEY_UUID, null);
        if (!TextUtils.isEmpty(storeUuid) && !isErrorStoredUUid(context, storeUuid)) {
            if (!storeUuid.equals(identity.uuid)) {
                identity.initSource = "pref";
                identity.uuid = storeUuid;
                return true;
            }
        } else {
            // 特殊行为，重新补写
            identity.addStore(STORE_PREF);
        }
        return false;
    }

    /**
     * Always replaces the override with a new RandomUtils IMEI, in any build. It is persisted only
     * in debug builds with a loaded debug file; otherwise it lasts only for the process.
     */
    public static String resetRandomImei(Context context) {
        initIdentity(context);
        sRandomImei = RandomUtils.createRandomIMEI();

        if (AppUtils.isDebug(context)) {
            if (sDebugPropertiesFile != null && sDebugPropertiesFile.isLoaded()) {
                sDebugPropertiesFile.storeProperty(DEBUG_KEY_RANDOM_IMEI, sRandomImei);
            }
        }
        return sRandomImei;
    }

    /**
     * Same as resetRandomImei, using generateRandomUuid.
     */
    public static String resetRandomUuid(Context context) {
        initIdentity(context);

        sRandomUUID = generateRandomUuid();

        if (AppUtils.isDebug(context)) {
            if (sDebugPropertiesFile != null && sDebugPropertiesFile.isLoaded()) {
                sDebugPropertiesFile.storeProperty(DEBUG_KEY_UUID_RANDOM, sRandomUUID);
            }
        }
        return sRandomUUID;
    }

    /**
     * Ignored outside debug builds; otherwise updates the flag in memory and persists it when the
     * debug file is loaded.
     */
    public static void setRandomImeiEnabled(Context context, boolean enabled) {
        initIdentity(context);

        if (AppUtils.isDebug(context)) {
            sRandomImeiEnabled = enabled;
            if (sDebugPropertiesFile != null && sDebugPropertiesFile.isLoaded()) {
                sDebugPropertiesFile.storeProperty(DEBUG_KEY_RANDOM_IMEI_ENABLED, sRandomImeiEnabled);
            }
        }
    }

    public static void setRandomUUIDEnable(Context context, boolean enable) {
        initIdentity(context);

        if (AppUtils.isDebug(context)) {
            sRandomUUIDEnable = enable;
            if (sDebugPropertiesFile != null && sDebugPropertiesFile.isLoaded()) {
                sDebugPropertiesFile.storeProperty(DEBUG_KEY_UUID_RANDOM_ENABLE, enable);
            }
        }
    }

    /**
     * Single slot: a later call replaces the earlier callback, and null stops reporting.
     */
    public static void setStatCallback(IStatCallback callback) {
        IdentityUtil.sCallback = callback;
    }

    /**
     * For any type other than "load" (a newly created uuid), records the current thread's stack in
     * info.stack, which is the stack of whichever thread runs the initIdentity task. The callback
     * is read once into a local so the null check and the call see the same value.
     */
    private static void statUuid(Context context, IdentityInfo info) {
        if (!"load".equalsIgnoreCase(info.type)) {
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            StringBuilder sb = new StringBuilder("Call Stack:\n");
            for (StackTraceElement s : elements) {
                sb.append("\tat ").append(s).append("\n");
            }
            info.stack = sb.toString();
        }
        IStatCallback callback = IdentityUtil.sCallback;
        if (callback != null) {
            callback.onIdentityStat(context, info);
        }
    }

    /**
     * Writes only the SharedPreferences copy, and only when STORE_PREF is flagged and the value is
     * not memory-only. Nothing is written when no store bit was set, as after a usable pref value
     * was read.
     */
    private static void storeIdentity(final Context context, final IdentityInfo info) {
        if (info.stores <= 0) {
            return;
        }

        if (info.forceNonStore) {
            return;
        }

        if (info.shouldStoreTo(STORE_PREF)) {
            mSpFactory.getClass();
            SharedPreferences pref = context.getSharedPreferences(PREF_IDENTITY, Context.MODE_PRIVATE);
            pref.edit().putString(PREF_KEY_UUID, info.uuid).apply();
        }
    }

    /**
     * Per-call record passed from initIdentity to storeIdentity and the stat callback; stores is a
     * bit set of STORE_* flags, and forceNonStore skips every write regardless of it.
     */
    public static class IdentityInfo {
        /**
         * 操作的类型，包含 load （本地存在，加载时写入），create（新创建）
         */
        @Nullable
        public String type;
        @Nullable
        public String uuid;
        @Nullable
        public String initBy;
        @Nullable
        public String initSource;
        private int stores = 0;
        public boolean forceNonStore;
        @Nullable
        public String stack;

        private void addStore(@Stores int mode) {
            this.stores |= mode;
        }

        /**
         * Requires every bit of mode, so a combined mode such as 0b11 answers true only when both
         * flags are set.
         */
        private boolean shouldStoreTo(@Stores int mode) {
            return (this.stores & mode) == mode;
        }
    }

    /**
     * flag = true lets lint accept OR-combined STORE_* values; SOURCE retention keeps the
     * annotation out of the compiled class.
     */
    @IntDef(flag = true, value = {STORE_PREF, STORE_EX_FILE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Stores {
    }
}
