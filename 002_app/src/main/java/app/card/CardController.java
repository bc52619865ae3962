package app.card;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The images a card asks its host for: a page names a "resource" URI whose bytes only the host can
 * fetch; the request is kept until the host hands the bytes in (CardFrontend.updateImageData), and
 * listeners wait for a source's bytes.
 */
public class CardController {
    /** Waits for the bytes of one source; returns whether it used them. */
    public interface UleListener {
        boolean onData(byte[] data);
    }

    /** One image the card waits for. */
    public static class ImageRequest {
        public final int nodeId;
        public final String res;
        public final ImageLoadCallback callback;
        public final String tag;
        public final Integer viewHash;

        ImageRequest(int nodeId, String res, ImageLoadCallback callback, String tag, Integer viewHash) {
            this.nodeId = nodeId;
            this.res = res;
            this.callback = callback;
            this.tag = tag;
            this.viewHash = viewHash;
        }
    }

    private final List<ImageRequest> imageRequests = new CopyOnWriteArrayList<>();
    private final Map<String, UleListener> listeners = new ConcurrentHashMap<>();

    public void addImageRequest(int nodeId, String res, ImageLoadCallback callback, String tag, Integer viewHash) {
        imageRequests.add(new ImageRequest(nodeId, res, callback, tag, viewHash));
    }

    /**
     * Asks the host for a remote image: the callback gets its bytes (null when the host has none)
     * once the host hands them in through {@link #deliver}.
     */
    public void fetchImage(String src, UleListener callback) {
        addUleListener(src, callback);
        addImageRequest(-1, src, null, null, null);
    }

    public List<ImageRequest> getImageRequests() {
        return imageRequests;
    }

    public void addUleListener(String src, UleListener listener) {
        listeners.merge(src, listener, (first, second) -> data -> first.onData(data) | second.onData(data));
    }

    /** The host's bytes for a source: its listener, if one waits, takes them once. */
    public boolean deliver(String src, byte[] data) {
        UleListener listener = listeners.remove(src);
        return listener != null && listener.onData(data);
    }
}
