/*
 * Keeps ordered data updates for one ULEService one at a time. ULEServiceJNI.onSetData enqueues
 * QueuedData, and the sending flag lets only one drain chain run at a time. forwardingClient
 * relays each callback to the current client. After relaying an update, its updateData polls the
 * next queued item. An item without images is relayed at once; otherwise the item goes, with the
 * image key stripped, to a ULEResourceStore that gets forwardingClient as its callback. The chain
 * ends and clears sending when updateData finds the queue empty.
 */
package com.oplus.ule;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.oplus.ule.service.internal.JsonUtils2;

import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class DataSender {
    /**
     * Do-nothing client for a sender whose client field is reset to the default.
     */
    public static final ULEServiceClient DEFAULT_CLIENT = new ULEServiceClient();
    // sending惰性任务的队列
    public final ConcurrentLinkedQueue<QueuedData> queue;
    // 当前是否有惰性任务执行
    public final AtomicBoolean sending;
    // creation time, handed to image downloads
    public long startTime = 0;
    // cached permission state.
    public int permissionState = -1;

    /**
     * Replaced by the constructor and by ULEService.setULEServiceClient; forwardingClient reads it
     * on every call, so a swap applies to the next relayed callback.
     */
    public ULEServiceClient client = DEFAULT_CLIENT;

    // 转发client, 用于处理惰性发送
    public final ULEServiceClient forwardingClient = new ULEServiceClient() {
        @Override
        public void onLoad(ULEService service) throws InterruptedException {
            client.onLoad(service);
        }

        @Override
        public void onError(ULEService service, int errCode) {
            client.onError(service, errCode);
        }

        @Override
        public void onExit(ULEService service,Bundle bundle){
            client.onExit(service,bundle);
        }

        @Override
        public int checkPermission(String permission) throws InterruptedException {
            return client.checkPermission(permission);
        }


        @Override
        public void updateData(String key, String subKey, String content) {
            client.updateData(key, subKey, content);

            // An empty queue ends the chain; clearing sending lets the next ordered onSetData
            // claim the drain again.
            if (queue.isEmpty()) {
                Log.d(TAG, "queue is empty");
                sending.set(false);
                return;
            }

            // Take the next queued item
            QueuedData data = queue.poll();
            // data.json is null when the incoming content was empty or failed to parse as JSON.
            String[] images = JsonUtils2.parseImageList(data.json);
            if (images == null || images.length == 0) {
                // No images: forward the data directly
                forwardingClient.updateData(data.key, data.subKey, data.content);
                return;
            }

            // The image key is stripped from the content, and the store receives forwardingClient,
            // the same relay that drains this queue.
            String newContent = JsonUtils2.removeImagesKey(data.json, data.content);
            // 获取图片
            ULEResourceStore storage = new ULEResourceStore(
                    data.key, data.subKey, newContent, images, forwardingClient
            );
            // Downloads receive the sender's creation time, not the time the item was queued.
            storage.downloadResources(startTime);
        }

        @Override
        public void addImageResource(ULEService ULEService, byte type) {
            client.addImageResource(ULEService, type);
        }

        @Override
        public String getShareResDir() {
            return client.getShareResDir();
        }

        @Override
        public Uri getShareResBaseUri(String url) {
            return client.getShareResBaseUri(url);
        }

        @Override
        public String storagePath() {
            return client.storagePath();
        }
    };

    // 标签
    private static final String TAG = "ULEServiceDataSender";

    public DataSender(ULEServiceClient client) {
        // Fixed once per sender, in epoch milliseconds, and shared by every download it starts.
        startTime = new Date().getTime();
        Log.i(TAG, "Create data sender: " + startTime);

        queue = new ConcurrentLinkedQueue<>();
        sending = new AtomicBoolean(false);

        // The client is stored as given; unlike setULEServiceClient, this constructor does not
        // replace null.
        this.client = client;
    }

    public final boolean checkInternetPermission() throws InterruptedException {
        // Only a granted result short-circuits, so a denial is asked again on every call. For
        // example, a first answer of -1 logs and returns false, and the next call queries again.
        if (permissionState == 1) return true;
        // Asks through forwardingClient, which relays to the current client; the base
        // ULEServiceClient answers -1.
        permissionState = forwardingClient.checkPermission("garsatia.permission.INTERNET");
        if (permissionState != 1) {
            Log.e(TAG, "Can not download image, permission: " + permissionState);
            return false;
        }

        return true;
    }

    /**
     * Data waiting in the send queue.
     */
    public static final class QueuedData {
        /**
         * Fields are final. content is null when the incoming value was empty; json is null then,
         * or when the value was not valid JSON.
         */
        public final String key;
        public final String subKey;
        public final String content;
        public final JSONObject json;

        public QueuedData(String key, String subKey, String content, JSONObject json) {
            this.key = key;
            this.subKey = subKey;
            this.content = content;
            this.json = json;
        }
    }
}
