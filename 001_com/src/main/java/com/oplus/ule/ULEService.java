/*
 * Wraps one native service instance behind ULEServiceJNI and hands its events to a replaceable
 * ULEServiceClient. Construction only decides where native libraries are read from. load and
 * load(path) then call initialize. It makes sure a process-wide ULELoader exists, waits on the
 * main thread for its library-load task, then attaches and configures a new ULEServiceJNI, creates
 * the DataSender and registers a ServiceDataCallback. Failures go to the client's onError, with
 * code 1 for the library load and 2 for the attach, and stop initialization there. Lifecycle and
 * event methods relay card ids and data straight to the JNI object.
 */
package com.oplus.ule;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Looper;
import android.os.Process;
import android.os.Trace;
import android.util.Log;

import com.oplus.ule.service.internal.UleServiceCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ULEService {
    public static final ULEServiceClient DEFAULT_CLIENT = new ULEServiceClient();
    /**
     * ULEServiceJNI reads this field through the ServiceDataCallback for onError, onLoad and
     * getPermission, so a replaced client receives later native callbacks.
     */
    public ULEServiceClient client = DEFAULT_CLIENT;

    // native 的 ULEService 对象
    public ULEServiceJNI jni;
    /**
     * Passed to jni.init during initialize; stays 0 unless set by the two-argument constructor.
     */
    public int initMode = 0;
    /**
     * Set by resolveLibraryPath and handed to native with every bundle or asset load.
     */
    public String libraryPath;
    public Context context;

    /**
     * Null until initialize gets past the attach step; ULEServiceJNI.onSetData reads it through
     * the callback.
     */
    public DataSender dataSender;
    /**
     * Returns the same version string that resolveLibraryPath logs.
     */
    public String getULEServiceVersion() {
        return "unity_os16_1.0.27";
    }
    public ULEService(Context context) {
        resolveLibraryPath(context);
    }

    public ULEService(Context context, int initMode) {
        this.initMode = initMode;
        resolveLibraryPath(context);
    }

    public final void resolveLibraryPath(Context context){
        Log.i("ULEService", "CreateULEService, version is: unity_os16_1.0.27");
        // The application context is stored, not the context passed in.
        this.context = context.getApplicationContext();
        // With extracted native libs, the directory comes from PackageManager. Otherwise libraries
        // are addressed inside the APK, for example <sourceDir>!/lib/arm64-v8a in a 64-bit
        // process.
        if ((this.context.getApplicationInfo().flags & ApplicationInfo.FLAG_EXTRACT_NATIVE_LIBS) != 0) {
            Context cxt = this.context;
            ApplicationInfo info = null;

            try {
                info = cxt.getPackageManager().getApplicationInfo(cxt.getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                // A failed lookup of the app's own package is rethrown unchecked, so the
                // constructor fails.
                throw new RuntimeException(e);
            }
            if (info != null) {
                this.libraryPath = info.nativeLibraryDir;
            }
        } else {
            String abi;
            // Only two ABIs are chosen: 64-bit processes get arm64-v8a, and all others get
            // armeabi-v7a.
            if (Process.is64Bit()) {
                abi = "arm64-v8a";
            } else {
                abi = "armeabi-v7a";
            }
            this.libraryPath = this.context.getApplicationInfo().sourceDir + "!/lib/" + abi;
        }
    }

    /**
     * Tells the client about the exit and releases the native side.
     */
    public void destroy() {
        Log.d("ULEService", "ULEService Destroying." );
        // The client is told first, with a null bundle. The detach needs the main thread and an
        // attached jni, or it throws RuntimeException, and jni is null if initialize never ran.
        client.onExit(this, null);
        jni.detachFromNativeAndReleaseResources();
    }

    public void load() {
        Log.d("ULEService", "load js from assets");
        AssetManager assetManager;
        // initialize must come first because it creates and attaches jni, which
        // setJavaAssetManager requires. If initialize stopped after reporting an error, jni is
        // unattached and the call below throws.
        this.initialize(context);
        try {
            // Prefers the assets of a new package context for this package and falls back to the
            // stored context's assets if the package is not found.
            assetManager = this.context.createPackageContext(this.context.getPackageName(), 0).getAssets();
        } catch (PackageManager.NameNotFoundException e) {
            assetManager = this.context.getAssets();
        }
        // The bundle type "js" is sent to native together with the library directory.
        this.jni.setJavaAssetManager(assetManager, "js", this.libraryPath);
    }

    public void load(final String jsBundlePath) {
        Log.d("ULEService", "load js from path, " + jsBundlePath);
        this.initialize(context);
        // Same precondition as load(): after an early return from initialize, this call throws
        // because jni is not attached.
        this.jni.setBundlePath(jsBundlePath, this.libraryPath);
    }

    public final void initialize(Context context) {
        Log.d("ULEService", "doInitialULEService");
        // The shared loader is created once and reused by all services
        if (ULEInstanceHolder.instance == null) {
            ULEServiceJNI.ProcessCallback callback = new ULEServiceJNI.ProcessCallback();
            LoaderThreadFactory threadFactory = new LoaderThreadFactory();
            // A cached pool creates threads from this factory on demand and reuses idle ones.
            threadFactory.threadCount = 0;
            ExecutorService executor = Executors.newCachedThreadPool(threadFactory);
            ULEServiceJNI loaderJni = new ULEServiceJNI();
            ULELoader newLoader = new ULELoader();
            newLoader.loaded = false;
            newLoader.jni = loaderJni;
            newLoader.executor = executor;
            ULEInstanceHolder holder = new ULEInstanceHolder();
            holder.loader = newLoader;
            holder.jniCallback = callback;
            ULEInstanceHolder.instance = holder;
        }
        // Each service gets its own JNI object even though the loader is shared.
        this.jni = new ULEServiceJNI();
        ULELoader loader = ULEInstanceHolder.instance.loader;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("startInitialization must be called on the main thread");
        }
        Trace.beginSection("ULEServiceLoader#startInitialization");
        try {
            // A new LibraryLoadTask is submitted on every call, even after loaded is true; its
            // result is awaited only while loaded is false.
            loader.loadFuture = loader.executor.submit(new LibraryLoadTask(loader));
        } finally {
            Trace.endSection();
        }
        if (!loader.loaded) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("ensureInitializationComplete must be called on the main thread");
            }
            Trace.beginSection("ULEServiceLoader#ensureInitializationComplete");
            try {
                // Blocks the main thread until the task ends. Any exception, including the
                // ExecutionException from a failed task, is caught, and loaded stays false.
                loader.loadFuture.get();
                loader.loaded = true;
            } catch (Exception e) {
                Log.e("ULEServiceLoader", "ULEService initialization failed: ", e);
            } finally {
                Trace.endSection();
            }
            if (!loader.loaded) {
                Log.e("ULEService", "Initializated failed");
                // Error 1: the libraries did not load. The method returns before attaching, so jni
                // stays unattached and dataSender stays null.
                this.client.onError(this, 1);
                return;
            }
        }

        // Throws RuntimeException if this object is already attached or the call is not on the
        // main thread.
        this.jni.attachToNative();
        if (!this.jni.isAttached()) {
            Log.e("ULEService", "Failed to attach to native Object reference");
            // Error 2: native attach left no handle.
            this.client.onError(this, 2);
            return;
        }

        // init unboxes the native handle, so it depends on the successful attach above. The
        // storage path comes from the current client and is null for the default client.
        this.jni.init(this.initMode);
        this.jni.setStoragePath(this.client.storagePath());

        // The DataSender copies the client current at this moment; later changes reach it through
        // setULEServiceClient.
        this.dataSender = new DataSender(this.client);
        // ULEServiceJNI casts its callback to ServiceDataCallback to find this service, so this is
        // the type it must receive.
        this.jni.setDataCallback(new ServiceDataCallback(this));

    }

    public void setULEServiceClient(ULEServiceClient client) {
        // null becomes DEFAULT_CLIENT, so the client field is never null after this call.
        if (client == null) {
            client = DEFAULT_CLIENT;
        }

        this.client = client;
        // Before initialize, dataSender is null and only the field changes; initialize then builds
        // the DataSender from it.
        if (dataSender != null) {
            dataSender.client = client == null ? DataSender.DEFAULT_CLIENT : client;
        }
    }

    /**
     * Each lifecycle and event relay below needs the main thread and an attached jni; otherwise
     * ULEServiceJNI throws RuntimeException.
     */
    public void onCreate(String cardId) {
        Log.d("ULEService", "onCreate");
        this.jni.onCreate(cardId);
    }

    public void onDestroy(String cardId) {
        Log.d("ULEService", "onDestroy");
        this.jni.onDestory(cardId);
    }

    public void onShow(String cardId) {
        Log.d("ULEService", "onShow");
        this.jni.onShow(cardId);
    }

    public void onHide(String cardId) {
        Log.d("ULEService", "onHide");
        this.jni.onHide(cardId);
    }

    /**
     * The one-argument form reaches the same JNI call as the two-argument form, with an empty
     * second string.
     */
    public void onUpdateData(String data) {
        Log.d("ULEService", "onUpdateData");
        this.jni.onUpdateData(data, ""); // imgPathToPort
    }

    public void onUpdateData(String data, String imgPathToPort) {
        Log.d("ULEService", "onUpdateData");
        this.jni.onUpdateData(data, imgPathToPort);
    }

    public void onUIEvent(String cardId, String eventType, String eventData) {
        Log.d("ULEService", "onUIEvent");
        this.jni.onUIEvent(cardId, eventType, eventData);
    }

    // Lets ULEServiceJNI reach the owning service from native callbacks
    static class ServiceDataCallback implements UleServiceCallback {
        /**
         * ULEServiceJNI reads this on every callback to reach the service's client and dataSender.
         */
        final ULEService service;

        ServiceDataCallback(ULEService service) {
            this.service = service;
        }
    }
}
