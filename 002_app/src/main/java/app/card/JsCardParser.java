/*
 * Parses one card page from JSON, builds its component tree, binds data onto that tree and holds
 * the images its nodes load. parsePage must run first because it fills page, category, actions and
 * the coe drawables, and buildCard reads both page and category. Set isNightMode before buildCard,
 * since each node receives it when it is created. buildNode numbers nodes in preorder into
 * componentsCreated, and updateData walks that array to apply data by each component's id.
 * Meanwhile boundData keeps every data key for getReplaceVariableString, and the concurrent image
 * maps are filled and read by callers through the put, get and remove methods.
 */
package app.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import app.display.ImageViewData;

import com.oplus.ule.lite.components.ButtonComponent;
import com.oplus.ule.lite.components.CategoryComponent;
import com.oplus.ule.lite.components.CenterComponent;
import com.oplus.ule.lite.components.CoeDrawable;
import com.oplus.ule.lite.components.Component;
import com.oplus.ule.lite.components.DivComponent;
import com.oplus.ule.lite.components.ExpandedComponent;
import com.oplus.ule.lite.components.ImageComponent;
import com.oplus.ule.lite.components.IndexComponent;
import com.oplus.ule.lite.components.LottieComponent;
import com.oplus.ule.lite.components.ProgressComponent;
import com.oplus.ule.lite.components.SliderComponent;
import com.oplus.ule.lite.components.SpanComponent;
import com.oplus.ule.lite.components.TextComponent;
import com.oplus.ule.lite.components.TrailingComponent;
import com.oplus.ule.lite.components.WidgetComponent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of a lite card: its JSON ({"category", "template": the root node, "actions", "coe"}),
 * the component tree built from the template (each node {"type", "attrs", "children"}), the data
 * bound to the nodes by id, and the images the page's nodes have loaded.
 */
public class JsCardParser {
    private static final String TAG = "JsCardParser";
    /** The action keys of a click on the whole card and on its swiper. */
    private static final String TEMPLATE_ACTION = "-1:template";
    private static final String SWIPER_ACTION = "-2:swiper";

    /**
     * Read once per node while buildCard creates it, so changing it after buildCard does not reach
     * components already built.
     */
    public boolean isNightMode;
    /**
     * Set by parsePage or buildCard when they return false; a later success does not clear it.
     */
    public String errorMessage = "";
    /**
     * Not read or written by this class itself; callers fill it. Like the other concurrent maps
     * here, it refuses null keys and values.
     */
    public final ConcurrentHashMap<String, Bitmap> bitmapCache = new ConcurrentHashMap<>();
    /** Views waiting for a host-loaded image, by the view's hash. */
    public final Map<Integer, ImageViewData> imageRequests = new ConcurrentHashMap<>();

    private final String pageJson;
    private final GallaVel.CardInfo2 cardInfo;
    private final ResourceParser resourceParser;
    private final long instanceId;
    private final Context context;
    /**
     * Image bytes by key. cacheUriImage fills it, getCachedImage reads it, and
     * removeCachedUriImage hands the bytes back as it drops them.
     */
    private final ConcurrentHashMap<String, byte[]> uriImages = new ConcurrentHashMap<>();
    /**
     * Filled through putRawImage and read through getRawImage; a second put for a key replaces the
     * first.
     */
    private final ConcurrentHashMap<String, byte[]> rawImages = new ConcurrentHashMap<>();
    /**
     * Filled by parsePage from the page's coe object and never cleared, so a later parsePage keeps
     * keys that the new page lacks.
     */
    private final Map<String, CoeDrawable> coeDrawables = new HashMap<>();
    /**
     * Node id to component. buildNode fills it in preorder, and buildCard clears it at the start
     * of each build.
     */
    private final SparseArray<Component> componentsCreated = new SparseArray<>();
    private JSONObject page;
    /** The card's data as bound so far, key by key; a "{{key}}" in a node's text reads it. */
    private final JSONObject boundData = new JSONObject();
    /**
     * Stays an empty object when the page has no actions object, so the has checks below never
     * meet null.
     */
    private JSONObject actions = new JSONObject();
    private String category = "";
    private int deviceType;
    private Component rootComponent;

    public JsCardParser(String pageJson, GallaVel.CardInfo2 cardInfo, ResourceParser resourceParser,
            long instanceId, Context context) {
        this.pageJson = pageJson;
        this.cardInfo = cardInfo;
        this.resourceParser = resourceParser;
        this.instanceId = instanceId;
        this.context = context;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Returns false only when pageJson is not JSON. A missing category becomes an empty string,
     * missing actions become an empty object, and a missing coe adds no drawables.
     */
    public boolean parsePage() {
        try {
            page = new JSONObject(pageJson);
        } catch (JSONException e) {
            errorMessage = "page is not JSON: " + e.getMessage();
            return false;
        }
        category = page.optString("category", "");
        JSONObject pageActions = page.optJSONObject("actions");
        if (pageActions != null) {
            actions = pageActions;
        }
        JSONObject coe = page.optJSONObject("coe");
        if (coe != null) {
            Iterator<String> keys = coe.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject item = coe.optJSONObject(key);
                if (item != null) {
                    // optString gives an empty string for a missing src or animation. Coe entries
                    // whose value is not an object are skipped.
                    coeDrawables.put(key, new CoeDrawable(item.optString("src"), item.optString("animation")));
                }
            }
        }
        return true;
    }

    /** Builds the component tree from the template; the root is node 0, the rest follow in order. */
    public boolean buildCard() {
        // A null page means parsePage has not succeeded yet; that case is reported the same way as
        // a page without a template.
        JSONObject template = page == null ? null : page.optJSONObject("template");
        if (template == null) {
            errorMessage = "page has no template";
            return false;
        }
        // Cleared first because buildNode takes each node's id from the array's current size.
        componentsCreated.clear();
        try {
            rootComponent = buildNode(template);
        } catch (JSONException e) {
            errorMessage = "template node invalid: " + e.getMessage();
            return false;
        }
        return true;
    }

    private Component buildNode(JSONObject node) throws JSONException {
        // The id is taken before the put and before the children are built, so ids run in
        // preorder. For example, a root with children A (holding A1) and B numbers root 0, A 1, A1
        // 2 and B 3.
        int nodeId = componentsCreated.size();
        // getString throws JSONException for a node without a type, and buildCard turns that into
        // its error message.
        String type = node.getString("type");
        Component component = createComponent(nodeId, type);
        // The context and the current night mode are handed over before any attributes are
        // applied.
        component.setContext(context, isNightMode);
        component.category = category;
        componentsCreated.put(nodeId, component);
        applyAttributes(component, node.optJSONObject("attrs"));
        JSONArray children = node.optJSONArray("children");
        if (children != null) {
            for (int i = 0; i < children.length(); i++) {
                component.addChild(buildNode(children.getJSONObject(i)));
            }
        }
        return component;
    }

    private Component createComponent(int nodeId, String type) {
        // Unknown types still get a plain Component, so the tree keeps every node. Index and
        // swiper share IndexComponent, and leading, center and trailing also receive the page's
        // category.
        switch (type) {
            case "text":
                return new TextComponent(nodeId, type, true, cardInfo);
            case "span":
                return new SpanComponent(nodeId, type, true);
            case "image":
                return new ImageComponent(nodeId, type, true);
            case "lottie":
                return new LottieComponent(nodeId, type, true);
            case "button":
                return new ButtonComponent(nodeId, type, true);
            case "div":
                return new DivComponent(nodeId, type, true);
            case "expanded":
                return new ExpandedComponent(nodeId, type, true);
            case "index":
            case "swiper":
                return new IndexComponent(nodeId, type, true);
            case "progress":
                return new ProgressComponent(nodeId, type, true);
            case "slider":
                return new SliderComponent(nodeId, type, true);
            case "widget":
                return new WidgetComponent(nodeId, type, true);
            case "leading":
                return new CategoryComponent(nodeId, type, true, category);
            case "center":
                return new CenterComponent(nodeId, type, true, category);
            case "trailing":
                return new TrailingComponent(nodeId, type, true, category);
            default:
                return new Component(nodeId, type, true);
        }
    }

    private static void applyAttributes(Component component, JSONObject attrs) {
        if (attrs == null) {
            return;
        }
        Iterator<String> keys = attrs.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns any value into text, so a nested object or array arrives as its JSON
            // string.
            component.setAttribute(key, attrs.optString(key));
        }
    }

    /**
     * Binds the card's data: each key names a node id and holds its attributes (a plain value sets
     * the node's value). Returns false for no data.
     */
    public boolean updateData(JSONObject uiData) {
        // Also returns false before buildCard has built a root; in that case nothing is stored in
        // boundData either.
        if (uiData == null || rootComponent == null) {
            return false;
        }
        for (Iterator<String> keys = uiData.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                // Every key is kept, even one that matches no node, and a later call overwrites
                // the same key.
                boundData.put(key, uiData.opt(key));
            } catch (JSONException ignored) {
                // keys come from a JSONObject, so put never refuses them
            }
        }
        // Example: data {"title": "Hi"} sets value Hi on the node whose id is title. Data
        // {"title": {"color": "red"}} sets that node's color attribute instead.
        for (int i = 0; i < componentsCreated.size(); i++) {
            Component component = componentsCreated.valueAt(i);
            String id = component.getId();
            // Nodes without an id, or whose id the data lacks, are left as they are.
            if (id == null || !uiData.has(id)) {
                continue;
            }
            JSONObject attrs = uiData.optJSONObject(id);
            if (attrs != null) {
                applyAttributes(component, attrs);
            } else {
                component.setAttribute("value", uiData.optString(id));
            }
        }
        return true;
    }

    /**
     * Replaces the "{{key}}" between start and end (the index of its "}}") with the key's value in
     * scope, or in the card's bound data when scope is null; a node's attributes give their value.
     * Throws JSONException when the key holds nothing.
     */
    public String getReplaceVariableString(String text, int start, int end, JSONObject scope) throws JSONException {
        // Example: the text "Hi {{ name }}!" with start 3 and end 11 reads the trimmed key name.
        // It then returns "Hi " followed by the value, followed by "!".
        String key = text.substring(start + 2, end).trim();
        // JSONObject.get throws JSONException for a missing key. A JSON null value passes and
        // prints as null.
        Object value = (scope != null ? scope : boundData).get(key);
        if (value instanceof JSONObject) {
            // A node's attribute object is read through its value entry, and get throws here too
            // when that entry is absent.
            value = ((JSONObject) value).get("value");
        }
        return text.substring(0, start) + value + text.substring(end + 2);
    }

    public JSONObject getActions() {
        return actions;
    }

    public String getCategory() {
        return category;
    }

    public Component getRootComponent() {
        return rootComponent;
    }

    public SparseArray<Component> getComponentsCreated() {
        return componentsCreated;
    }

    public Map<String, CoeDrawable> getCoeDrawables() {
        return coeDrawables;
    }

    /**
     * True once buildCard has succeeded at least once.
     */
    public boolean hasTemplateData() {
        return rootComponent != null;
    }

    /**
     * Both checks only test that the key exists in actions, not what it holds.
     */
    public boolean hasTemplateClickAction() {
        return actions.has(TEMPLATE_ACTION);
    }

    public boolean hasSwiperClickAction() {
        return actions.has(SWIPER_ACTION);
    }

    public byte[] getCachedImage(String key) {
        return uriImages.get(key);
    }

    public void cacheUriImage(String key, byte[] data) {
        uriImages.put(key, data);
    }

    public byte[] removeCachedUriImage(String key) {
        return uriImages.remove(key);
    }

    /**
     * A second request for the same view hash replaces the first.
     */
    public void addPendingImage(int viewHash, ImageViewData data) {
        imageRequests.put(viewHash, data);
    }

    public byte[] getRawImage(String key) {
        return rawImages.get(key);
    }

    public void putRawImage(String key, byte[] data) {
        rawImages.put(key, data);
    }
}
