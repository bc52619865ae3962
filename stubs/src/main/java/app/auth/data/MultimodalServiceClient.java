// Stand-in for the vendor multimodal service SDK's client, which can't be had: the multimodal
// decision service is a system service of the vendor's devices and is not here, so init answers
// that the service is unavailable and no decision arrives.
package app.auth.data;

import android.content.Context;

import com.oplus.ims.client.DecisionListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MultimodalServiceClient {

    public static final int ERROR_SERVICE_UNAVAILABLE = -1;

    private static final Map<Integer, MultimodalServiceClient> CLIENTS = new ConcurrentHashMap<>();

    private volatile DecisionListener listener;

    private MultimodalServiceClient() {
    }

    /**
     * One client per client id.
     */
    public static MultimodalServiceClient get(int clientId) {
        return CLIENTS.computeIfAbsent(clientId, id -> new MultimodalServiceClient());
    }

    public void init(Context context, ServiceCallback callback) {
        callback.onError(ERROR_SERVICE_UNAVAILABLE, "multimodal service unavailable");
    }

    public void setDecisionListener(DecisionListener listener) {
        this.listener = listener;
    }

    public void release() {
        listener = null;
    }

    public interface ServiceCallback {
        void onSuccess(MultimodalServiceClient client);

        void onError(int errorCode, String errorMsg);
    }
}
