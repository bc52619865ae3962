/*
 * Carries the outcome of parsing one card: its category, root SeedlingNode, image results keyed by
 * name, and the texts and icon read from it. Callers fill it through the setters and the returned
 * map.
 */
package app.card;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

/** A card's parsed tree with the texts and icon read from it, and the images its nodes name. */
public class LoadResult {
    private String category;
    private SeedlingNode rootNode;
    /**
     * Final and insertion-ordered. Callers add images through the returned map, and iteration
     * follows the order they were added.
     */
    private final Map<String, ImageResult> rawDataMap = new LinkedHashMap<>();
    private String voice;
    private Bitmap icon;
    private String keyInfo;
    private String extraInfo;

    public String getCategory() {
        return category;
    }

    /**
     * Sets category despite its name; getCategory returns it.
     */
    public void setType(String category) {
        this.category = category;
    }

    public SeedlingNode getRootNode() {
        return rootNode;
    }

    public void setRoot(SeedlingNode root) {
        this.rootNode = root;
    }

    public Map<String, ImageResult> getRawDataMap() {
        return rawDataMap;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public String getKeyInfo() {
        return keyInfo;
    }

    public void setKeyInfo(String keyInfo) {
        this.keyInfo = keyInfo;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    @Override
    public String toString() {
        // Leaves out icon and rawDataMap. The root prints through SeedlingNode.toString, which
        // walks the whole tree.
        return "LoadResult(category=" + category + ", voice=" + voice + ", keyInfo=" + keyInfo
                + ", extraInfo=" + extraInfo + ", root=" + rootNode + ")";
    }
}
