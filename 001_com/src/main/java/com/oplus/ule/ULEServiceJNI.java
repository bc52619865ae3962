/*
 * Bridges one ULEService to its native counterpart through the handle nativeShellHolderId.
 * attachToNative stores that handle and detachFromNativeAndReleaseResources clears it. Attach,
 * bundle and lifecycle calls first check the main looper and the handle's state, then pass the
 * handle to the matching native method. The private callbacks find the owning ULEService through
 * the registered ServiceDataCallback and talk to its client or DataSender. onSetData delivers data
 * either in order through the DataSender queue or directly. When the data lists images and the
 * internet permission is granted, it starts a download instead. Static fields hold state shared by
 * all instances.
 */
package com.oplus.ule;

import android.content.res.AssetManager;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.oplus.ule.service.internal.JsonUtils2;
import com.oplus.ule.service.internal.UleServiceCallback;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class ULEServiceJNI {

    /**
     * Null while detached; isAttached and the ensure checks rely on this.
     */
    private Long nativeShellHolderId;
    /**
     * The write lock is held around attach and detach.
     */
    private ReentrantReadWriteLock shellHolderLock = new ReentrantReadWriteLock();
    /**
     * Captured at construction and compared with the caller's looper.
     */
    private final Looper mainLooper = Looper.getMainLooper();
    /**
     * Must be a ULEService.ServiceDataCallback, because the callbacks below cast it to that type.
     */
    private UleServiceCallback dataCallback;
    /**
     * Static flags shared by all instances; a repeated call only logs a warning and still runs.
     */
    private static boolean initCalled = false;
    private static boolean loadLibraryCalled = false;
    /**
     * Static, so the last setStoragePath call on any instance wins.
     */
    private static String mStoragePath;
    private static String updateCardData;

    public void loadLibrary() {
        if (loadLibraryCalled) {
            Log.w(TAG, "ULEServiceJNI.loadLibrary called more than once");
        }
        // ule_service loads before ule_napi. A repeated load of a library already loaded by the
        // same class loader is ignored by System.loadLibrary.
        System.loadLibrary("ule_service");
        System.loadLibrary("ule_napi");
        loadLibraryCalled = true;
    }

    public void init(int initMode) {
        if (initCalled) {
            Log.w(TAG, "ULEServiceJNI.init called more than once");
        }
        // Unboxes nativeShellHolderId, so a call before attachToNative throws
        // NullPointerException.
        nativeInit(nativeShellHolderId, initMode);
        initCalled = true;
    }

    public void attachToNative() {
        // Both checks run before the lock. A call off the main thread or on an attached object
        // throws RuntimeException.
        ensureRunningOnMainThread();
        ensureNotAttachedToNative();

        shellHolderLock.writeLock().lock();
        try {
            // Stores the handle that native returns for this object.
            nativeShellHolderId = performNativeAttach(this);
        } finally {
            shellHolderLock.writeLock().unlock();
        }
    }

    /**
     * Public step between attachToNative and nativeAttach.
     */
    public long performNativeAttach(ULEServiceJNI shellHolder) {
        return nativeAttach(shellHolder);
    }

    public boolean isAttached() {
        return nativeShellHolderId != null;
    }

    public void detachFromNativeAndReleaseResources() {
        ensureRunningOnMainThread();
        ensureAttachedToNative();

        shellHolderLock.writeLock().lock();
        try {
            // The handle is cleared after the native destroy, so later calls that need it throw
            // RuntimeException, while attachToNative may run again.
            nativeDestroy(nativeShellHolderId);
            nativeShellHolderId = null;
        } finally {
            shellHolderLock.writeLock().unlock();
        }
    }

    public void setBundlePath(String bundle, String libPath) {
        ensureRunningOnMainThread();
        ensureAttachedToNative();

        // Passes the native handle, the bundle path and the library directory.
        nativeSetBundlePath(nativeShellHolderId, bundle,libPath);
    }

    public void setJavaAssetManager(AssetManager assetManager,String bundleType, String libPath) {
        ensureRunningOnMainThread();
        ensureAttachedToNative();

        nativeSetJavaAssetManager(nativeShellHolderId, assetManager, bundleType, libPath);
    }

    public void setDataCallback(UleServiceCallback callback){
        // No thread or attach checks here; null turns every callback below into a no-op.
        this.dataCallback=callback;
    }

    private void ensureAttachedToNative() {
        if (nativeShellHolderId == null) {
            throw new RuntimeException(
                    "Cannot execute operation because ULEServiceJNI is not attached to native."
            );
        }
    }

    private void ensureNotAttachedToNative() {
        if (nativeShellHolderId != null) {
            throw new RuntimeException(
                    "Cannot execute operation because ULEServiceJNI is attached to native."
            );
        }
    }

    private void ensureRunningOnMainThread() {
        if (Looper.myLooper() != mainLooper) {
            throw new RuntimeException(
                    "Methods must be executed on the main thread. "
                            + "Current thread: "
                            + Thread.currentThread().getName()
            );
        }
    }

    public void setStoragePath(String storagePath) {
        Log.d(TAG, "setStoragePath: " + storagePath);
        // Only stores the static field; no native call is made here.
        ULEServiceJNI.mStoragePath = storagePath;
    }

    public static String getUpdateCardData() {
        return updateCardData;
    }

    /**
     * Forwards the code to the owning service's client; does nothing while no callback is set.
     */
    private void onError(int errorCode) {
        UleServiceCallback dataCallback = this.dataCallback;
        if(dataCallback != null){
            ULEService service = ((ULEService.ServiceDataCallback) dataCallback).service;
            service.client.onError(service, errorCode);
        }
    }

    /**
     * Forwards to the client's onLoad in the same way; InterruptedException from the client
     * propagates.
     */
    private void onLoad() throws InterruptedException {
        UleServiceCallback dataCallback = this.dataCallback;
        if(dataCallback!=null){
            ULEService service = ((ULEService.ServiceDataCallback) dataCallback).service;
            service.client.onLoad(service);
        }
    }

    /**
     * cardId, data and activeType become the key, subKey and content of the delivered update;
     * ordered picks the queued path or the direct path.
     */
    private void onSetData(String cardId, String data, String activeType, boolean ordered) throws InterruptedException {
        UleServiceCallback dataCallback = this.dataCallback;
        if (dataCallback != null) {
            ULEService.ServiceDataCallback callback = (ULEService.ServiceDataCallback) dataCallback;
            Log.d("ULEService", "setData  " + cardId);
            JSONObject json = null;
            try {
                // Empty activeType becomes null with json null. Unparsable text is logged and kept
                // as is, with json null.
                if (!TextUtils.isEmpty(activeType)) {
                    json = new JSONObject(activeType);
                } else {
                    activeType = null;
                }
            } catch (JSONException e) {
                Log.e("ULEService", "Failed to create json obj");
            }
            if (ordered) {
                DataSender sender = callback.service.dataSender;
                Log.d("ULEServiceDataSender", "send data in order");
                ConcurrentLinkedQueue<DataSender.QueuedData> queue = sender.queue;
                // The item is enqueued first, then the call tries to claim the drain. If sending
                // was false, this call polls the head, which may be an earlier item. Example:
                // while a chain runs, B and C arrive; both only enqueue and log, and
                // forwardingClient.updateData later delivers B, then C.
                queue.add(new DataSender.QueuedData(cardId, data, activeType, json));
                if (sender.sending.compareAndSet(false, true)) {
                    DataSender.QueuedData next = queue.poll();
                    String[] images = JsonUtils2.parseImageList(next.json);
                    ULEServiceClient forwardingClient = sender.forwardingClient;
                    // Permission is asked only when images exist. Without permission, the item is
                    // delivered with its content unchanged, image key included.
                    if (images != null && images.length != 0 && sender.checkInternetPermission()) {
                        String key = next.key;
                        String subKey = next.subKey;
                        String content = next.content;
                        // The image key is stripped before the download, and the store gets
                        // forwardingClient, the relay that also drains the queue.
                        String newContent = JsonUtils2.removeImagesKey(next.json, content);
                        new ULEResourceStore(key, subKey, newContent, images, forwardingClient)
                                .downloadResources(sender.startTime);
                    } else {
                        // Sends the polled item; any later items stay queued for updateData to drain.
                        forwardingClient.updateData(next.key, next.subKey, next.content);
                    }
                } else {
                    Log.d("ULEServiceDataSender", "download task is running");
                }
            } else {
                DataSender sender = callback.service.dataSender;
                Log.d("ULEServiceDataSender", "send data parallel");
                // The parallel path skips the queue and the sending flag and uses sender.client
                // directly, so no order with other items is kept here.
                String[] images = JsonUtils2.parseImageList(json);
                if (images != null && images.length != 0 && sender.checkInternetPermission()) {
                    String newContent = JsonUtils2.removeImagesKey(json, activeType);
                    ULEServiceClient client = sender.client;
                    new ULEResourceStore(cardId, data, newContent, images, client)
                            .downloadResources(sender.startTime);
                } else {
                    sender.client.updateData(cardId, data, activeType);
                }
            }
        }
    }

    /**
     * The card id is sent to native together with the handle after the main-thread and attach
     * checks; the other relays below follow the same pattern.
     */
    public void onCreate(String cardId) {
        ensureRunningOnMainThread();
        ensureAttachedToNative();
        nativeOnCreate(nativeShellHolderId, cardId);
    }

    public void onDestory(String cardId) {
        ensureRunningOnMainThread();
        ensureAttachedToNative();
        nativeOnDestory(nativeShellHolderId, cardId);
    }

    public void onShow(String cardId) {
        ensureRunningOnMainThread();
        ensureAttachedToNative();
        nativeOnShow(nativeShellHolderId, cardId);
    }


    /**
     * ULEService.onUpdateData fills these two positions with its data and imgPathToPort arguments.
     */
    public void onUpdateData(String cardId, String data) {
        ensureRunningOnMainThread();
        ensureAttachedToNative();
        nativeOnUpdateData(nativeShellHolderId, cardId, data);
    }

    public void onHide(String cardId) {
        ensureRunningOnMainThread();
        ensureAttachedToNative();
        nativeOnHide(nativeShellHolderId, cardId);
    }

    public void onUIEvent(String cardId, String eventType, String eventData) {
        ensureRunningOnMainThread();
        ensureAttachedToNative();
        nativeOnUIEvent(nativeShellHolderId, cardId, eventType, eventData);
    }

    /**
     * Returns -1 when no callback is set or the client is null. Otherwise it returns the client's
     * answer, which is -1 for the base client.
     */
    private int getPermission(String permission) throws InterruptedException {
        UleServiceCallback dataCallback = this.dataCallback;
        if(dataCallback!=null){
            ULEServiceClient client = ((ULEService.ServiceDataCallback) dataCallback).service.client;
            if (client != null) {
                return client.checkPermission(permission);
            }
        }
        return -1;
    }

    /**
     * Each native method except nativeAttach takes the handle from nativeAttach as its first
     * argument.
     */
    private native long nativeAttach(ULEServiceJNI shellHolder);
    private native void nativeInit(long shellHolderId,int initMode);
    private native void nativeSetBundlePath(long shellHolderId, String bundle,String libPath);
    private native void nativeSetJavaAssetManager(long shellHolderId, AssetManager assetManager,String bundleType, String libPath);
    private native void nativeDestroy(long shellHolderId);
    private native void nativeOnCreate(long shellHolderId,String cardId);
    private native void nativeOnDestory(long shellHolderId,String cardId);
    private native void nativeOnShow(long shellHolderId,String cardId);
    private native void nativeOnHide(long shellHolderId,String cardId);
    private native void nativeOnUpdateData(long shellHolderId,String cardId, String data);
    private native void nativeOnUIEvent(long shellHolderId,String cardId,String eventType,String eventData);

    private static final String TAG = "ULEServiceJNI";

    /**
     * Created once in ULEService.initialize and kept in ULEInstanceHolder.jniCallback; declares no
     * members.
     */
    public static class ProcessCallback {
        public ProcessCallback() {}


    }

}
