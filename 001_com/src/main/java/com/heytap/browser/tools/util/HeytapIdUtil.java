/*
 * Caches five device identifiers from StdIdSdk, each in plain, AES-encrypted and double-MD5 form,
 * and persists them in one SharedPreferences file. The public getters check their arguments and
 * run init once authorization has been allowed. When the requested form is empty, they start a
 * fetch through initIdFromSDK, either on the caller's thread or on BrowserToolsThreadPool.
 * getIdFromSDK writes fresh values into the shared sCache slot under LOCK_SET, notifies the
 * optional callback and saves the slot. Each slot runs at most one fetch at a time, and retries
 * are spaced at least two seconds apart.
 */
package com.heytap.browser.tools.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;

import com.heytap.browser.tools.PrivateConstants;

import java.util.concurrent.atomic.AtomicBoolean;

import com.oplus.stdid.sdk.StdIdSdk;

import logging.LogHelper;

public class HeytapIdUtil {
    public static final int AUID = 3;
    public static final int DUID = 2;

    public static final int GUID = 0;
    public static final int OUID = 1;
    public static final int OUIDStatus = 4;
    private static final int MAX_INDEX = 4;
    private static final String EMPTY_STR = "";
    private static final String PREF_FILE_NAME = "browser_tools_heytap_id";
    private static final long RETRY_TIME_GAP = 2000;
    private static final String TAG = "HeytapIdUtil";
    /**
     * One slot per identifier, indexed by the public constants 0 to 4; checkType enforces exactly
     * this range.
     */
    private static final IdInfo[] sCache;
    private static final SpFactory mSpFactory;
    private static final Object LOCK_INIT;
    private static final Object LOCK_SET;
    private static IdentityCallback mIdentityCallback;
    /**
     * Gate for init: while false, init returns without touching the SDK, so sSupported stays false
     * and getters only return whatever is cached.
     */
    private static volatile boolean sAuthorize;
    /**
     * Volatile so the unsynchronized check in init and checkInited sees the write made inside
     * LOCK_INIT.
     */
    private static volatile boolean sInited;
    private static volatile boolean sSupported;

    static {
        sCache = new IdInfo[5];
        mSpFactory = SpFactory.Holder.INSTANCE;
        LOCK_INIT = new Object();
        LOCK_SET = new Object();
        sCache[0] = new IdInfo(0, "GUID", "diug", "diug_encrypt", "diug_md5", "", "", "");
        sCache[1] = new IdInfo(1, "OUID", "diuo", "diuo_encrypt", "diuo_md5", "", "", "");
        sCache[2] = new IdInfo(2, "DUID", "diud", "diud_encrypt", "diud_md5", "", "", "");
        sCache[3] = new IdInfo(3, "AUID", "diua", "diua_encrypt", "diua_md5", "", "", "");
        sCache[4] = new IdInfo(4, "OUIDStatus", "", "", "", "", "", "");
    }

    public static String getHeytapId(Context context, int index) {
        return getHeytapId(context, index, false);
    }

    public static String getHeytapIdEncryptV2(Context context, int index) {
        return getHeytapIdEncryptV2(context, index, false);
    }

    public static String getHeytapIdMd5(Context context, int index) {
        return getHeytapIdMd5(context, index, false);
    }

    /**
     * With block false, this returns the cached value at once, which may still be empty while a
     * background fetch runs. With block true, the fetch runs on this thread, so the returned value
     * is already refreshed.
     */
    public static String getHeytapId(Context context, int index, boolean block) {
        checkContext(context);
        checkMainThread(block);
        checkType(index);
        checkInited(context);
        final IdInfo cache = sCache[index];
        // Only an empty cache triggers a fetch. A non-empty value is returned as is and is not
        // refreshed here.
        if (TextUtils.isEmpty(cache.mValue)) {
            initIdFromSDK(context, cache, block);
        }
        return cache.mValue;
    }

    public static String getHeytapIdEncryptV2(Context context, int index, boolean block) {
        checkContext(context);
        checkMainThread(block);
        checkType(index);
        checkInited(context);
        final IdInfo cache = sCache[index];
        // Each form is checked on its own, so an empty encrypted value forces a refetch even when
        // the plain value is present.
        if (TextUtils.isEmpty(cache.mEncryptValue)) {
            initIdFromSDK(context, cache, block);
        }
        return cache.mEncryptValue;
    }

    public static String getHeytapIdMd5(Context context, int index, boolean block) {
        checkContext(context);
        checkMainThread(block);
        checkType(index);
        checkInited(context);
        final IdInfo cache = sCache[index];
        if (TextUtils.isEmpty(cache.mMd5Value)) {
            initIdFromSDK(context, cache, block);
        }
        return cache.mMd5Value;
    }

    public static void allowAuthorize(boolean allowAuthorize) {
        // Clearing the flag does not undo an init that has already happened.
        sAuthorize = allowAuthorize;
    }

    private static void checkContext(Context context) {
        if (null != context) {
            return;
        }
        throw new IllegalArgumentException("context can't be null");
    }

    private static void checkInited(Context context) {
        if (!sInited) {
            init(context);
        }
    }

    private static void checkMainThread(boolean block) {
        // Only a blocking call is rejected on the main thread, because it would run the SDK query
        // there.
        if (block && Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalArgumentException("can't run on MainThread when sync");
        }
    }

    private static void checkType(int type) {
        if (type >= 0 && type <= 4) {
            return;
        }
        throw new IllegalArgumentException("unknow openid type");
    }

    /**
     * Runs on the pool, so the cache and preferences may still hold old values right after this
     * returns.
     */
    public static void clearStoreCache(Context context) {
        checkContext(context);
        BrowserToolsThreadPool.getInstance().execute(() -> clearStoreCacheNow(context));
    }

    private static void clearStoreCacheNow(Context context) {
        // Holding LOCK_SET keeps a concurrent getIdFromSDK from writing a slot between the reset
        // and the preference clear. Resetting also clears mLoading and mLastRetryTime, so the next
        // getter can fetch immediately.
        synchronized (LOCK_SET) {
            for (IdInfo info : sCache) {
                info.reset();
            }
            try {
                mSpFactory.getClass();
                context.getSharedPreferences("browser_tools_heytap_id", 0)
                        .edit()
                        .clear()
                        .apply();
            } catch (Throwable ignored) {
            }
        }
    }

    private static void getIdFromSDK(Context context, IdInfo cache) {
        // Proceeds only if initIdFromSDK claimed the slot by setting mLoading.
        if (!cache.mLoading.get()) {
            return;
        }
        String queryId;
        try {
            switch (cache.mIndex) {
                case 0:
                    queryId = StdIdSdk.queryId(16, "GUID");
                    break;
                case 1:
                    queryId = StdIdSdk.queryId(8, "OUID");
                    break;
                case 2:
                    queryId = StdIdSdk.queryId(4, "DUID");
                    break;
                case 3:
                    queryId = StdIdSdk.queryId(2, "AUID");
                    break;
                case MAX_INDEX /* 4 */:
                    queryId = StdIdSdk.getOUIDStatus() ? "1" : "0";
                    break;
                default:
                    queryId = null;
                    break;
            }
        } catch (Throwable ignored) {
            // An SDK failure yields an empty id, which skips the update below but still stamps the
            // retry time and marks the slot as queried.
            queryId = EMPTY_STR;

        }
        // Stores only a non-empty result that differs from the cached one, so repeated identical
        // answers cause no callback or preference write.
        if (!TextUtils.isEmpty(queryId) &&
                (TextUtils.isEmpty(cache.mValue) || !TextUtils.equals(cache.mValue, queryId))) {
            synchronized (LOCK_SET) {
                cache.mValue = queryId;
                String encryptAESWithCFB = CipherUtil.encryptAESWithCFB(queryId, PrivateConstants.getKey());
                if (encryptAESWithCFB == null) {
                    encryptAESWithCFB = "";
                }
                cache.mEncryptValue = encryptAESWithCFB;
                // The MD5 form hashes the id, embeds that hash in a fixed format string, and
                // hashes the result again.
                cache.mMd5Value = MD5Utils.checkSum(String.format("^&ui%s47dr", MD5Utils.checkSum(queryId)));
                // 通知上层
                notifyIdentityInitComplete(cache.mIndex, cache.mValue);
                cache.saveToPref(context);
            }
        }
        cache.mInitedFromSDK = true;
        cache.mLastRetryTime = System.currentTimeMillis();
        // Cleared last, so a new fetch for this slot cannot start until the results and the retry
        // time are in place.
        cache.mLoading.set(false);
    }

    /**
     * Clears the cached status temporarily so getHeytapId sees an empty value and starts a fetch.
     * The fetch is not blocking, so the result is usually empty; in that case the previous status
     * is restored and returned. A non-empty result is returned directly.
     */
    public static String getOUIDStatusByHeytapId(Context context) {
        final IdInfo tempCache = sCache[OUIDStatus];
        String value = tempCache.mValue;
        if (!value.isEmpty()) {
            tempCache.mValue = "";
        }
        String heytapId = getHeytapId(context, OUIDStatus, false);
        if (heytapId.isEmpty()) {
            tempCache.mValue = value;
        } else {
            value = heytapId;
        }
        return value;
    }

    private static void init(Context applicationContext) {
        if (applicationContext == null) {
            throw new IllegalArgumentException("context can't be null");
        }

        if (!sAuthorize) {
            return;
        }

        if (sInited) {
            return;
        }

        // Double-checked locking: several threads may pass the first check, but only one runs the
        // SDK setup.
        synchronized (LOCK_INIT) {
            if (!sInited) {
                applicationContext = applicationContext.getApplicationContext();
                StdIdSdk.init(applicationContext);
                sSupported = StdIdSdk.isSupported();
                for (IdInfo info : sCache) {
                    // Each slot is loaded from preferences first, then refreshed asynchronously.
                    // Slots with an empty preference key keep their empty initial values.
                    info.initFromPref(applicationContext);
                    initIdFromSDK(applicationContext, info, false);
                }
                LogHelper.log(TAG, "init");
                // Set after the loop, so a thread waiting on LOCK_INIT does not repeat the setup.
                sInited = true;
            }
        }
    }

    public static void initHeytapIDSDK(Context applicationContext) {
        allowAuthorize(true);
        init(applicationContext);
    }

    private static void initIdFromSDK(final Context context, final IdInfo cache, boolean block) {
        // The early mLoading check is a cheap exit. The compareAndSet below is what actually
        // guarantees a single fetch per slot.
        if (!sSupported || cache == null || cache.mLoading.get()) {
            return;
        }
        // For example, a fetch finished at 10,000 ms and a call at 11,500 ms gives a 1,500 ms gap,
        // below 2,000, so the call returns without fetching. The initial mLastRetryTime of 0 never
        // throttles the first attempt.
        if (System.currentTimeMillis() - cache.mLastRetryTime < RETRY_TIME_GAP) {
            return;
        }

        if (!cache.mLoading.compareAndSet(false, true)) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        if (block) {
            getIdFromSDK(appContext, cache);
        } else {
            Runnable runnable = () -> {
                getIdFromSDK(appContext, cache);
            };
            BrowserToolsThreadPool.getInstance().execute(runnable);
        }
    }

    public static boolean isAuthorize() {
        return sAuthorize;
    }

    public static boolean isInitedFromSDK(int idx) {
        checkType(idx);
        return sCache[idx].mInitedFromSDK;
    }

    public static boolean isSupported(Context context) {
        checkContext(context);
        // May trigger init, and returns false until init has run with authorization granted.
        checkInited(context);
        return sSupported;
    }

    private static void notifyIdentityInitComplete(int index, String value) {
        // Reads the field once, so a concurrent setIdentityCallback(null) cannot cause a null call
        // between the check and the invocation.
        IdentityCallback callback = mIdentityCallback;
        if (callback != null) {
            callback.onIdentityInitComplete(index, value);
        }
    }

    public static void setIdentityCallback(IdentityCallback callback) {
        mIdentityCallback = callback;
    }

    public interface IdentityCallback {
        void onIdentityInitComplete(int index, String value);
    }

    public static final class IdInfo {
        final int mIndex;
        final String mName;
        final String mEncryptKey;
        final String mMd5Key;

        String mValue;
        String mEncryptValue;
        String mMd5Value;

        final String mKey;
        final String mPrefName = "browser_tools_heytap_id";
        /**
         * Claimed by initIdFromSDK and released by getIdFromSDK or reset. It keeps each slot to at
         * most one query in progress.
         */
        AtomicBoolean mLoading = new AtomicBoolean(false);
        /**
         * Time the last fetch finished, used by initIdFromSDK for the two-second throttle.
         */
        long mLastRetryTime = 0;
        boolean mInitedFromSDK = false;

        public IdInfo(int type, String name,
                      String key, String encryptKey, String md5Key, String value, String encryptValue, String md5Value) {
            mIndex = type;
            mName = name;
            mKey = key;
            mEncryptKey = encryptKey;
            mMd5Key = md5Key;
            mValue = value;
            mEncryptValue = encryptValue;
            mMd5Value = md5Value;
        }


        public void initFromPref(Context context) {
            // The status slot has an empty key, so it is never loaded from preferences.
            if (TextUtils.isEmpty(mKey)) {
                return;
            }
            mSpFactory.getClass();
            SharedPreferences sharedPreferences = context.getSharedPreferences("browser_tools_heytap_id", 0);
            mEncryptValue = sharedPreferences.getString(mEncryptKey, "");
            mMd5Value = sharedPreferences.getString(mMd5Key, "");
            mValue = sharedPreferences.getString(mKey, "");
        }

        public void reset() {
            mEncryptValue = "";
            mMd5Value = "";
            mValue = "";
            mInitedFromSDK = false;
            mLastRetryTime = 0L;
            mLoading.set(false);
        }

        /**
         * Uses apply, so the write to disk is asynchronous and any write failure is not reported
         * here.
         */
        public void saveToPref(Context context) {
            mSpFactory.getClass();
            context
                    .getSharedPreferences("browser_tools_heytap_id", 0)
                    .edit()
                    .putString(mKey, mValue)
                    .putString(mEncryptKey, mEncryptValue)
                    .putString(mMd5Key, mMd5Value)
                    .apply();
        }
    }
}
