package com.oplus.ule.lite.components;

import android.content.Context;
import android.text.TextUtils;

import app.widget.card.CapsuleEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A node of a lite card's template tree: the tag it stands for ({@link #type}), the slot it fills
 * ({@link #level}), its value and shown state, and its children. Attributes are set through
 * {@link #setAttribute}; the ones shared by every node are read here, the rest go to
 * {@link #applyAttribute} of the node's own class.
 */
public class Component {

    /** How an image or lottie node clips its corners. */
    public enum CornerStyle {
        ORIGIN,
        ROUND,
        CIRCLE;

        /** "round" and "circle" name their styles; anything else keeps the picture as it is. */
        public static CornerStyle fromValue(String value) {
            if ("round".equalsIgnoreCase(value)) {
                return ROUND;
            } else if ("circle".equalsIgnoreCase(value)) {
                return CIRCLE;
            }
            return ORIGIN;
        }
    }

    public int nodeId;

    public String id;

    public String level;

    public String type;

    public String value;

    public boolean shown;

    public boolean expanded;

    public String expandedSize;

    public String voiceLabel;

    public boolean darkMode;

    public Context context;

    public String category;

    public boolean ready;

    /** Whether the node's animation has played since animations were last allowed. */
    public boolean played;

    /** Whether the node is the last child of its modular section, which the section flags before it builds. */
    public boolean isLast;

    /** Whether the node's image is loaded again each time its card's window becomes visible. */
    public boolean isReload;

    protected boolean enabled = true;

    protected boolean isFirstLoad;

    protected boolean isMilestone;

    protected String privacyData;

    protected String lockedValue;

    protected List<String> classes = new ArrayList<>();

    protected final List<Component> childNodes = new ArrayList<>();

    /** The node's data is shown as it comes, without refresh animations. */
    protected boolean simple;

    /** The node's texts mirror for a right-to-left language. */
    protected boolean rtl;

    /** Whether the last data came with a page change. */
    protected boolean pageChanged;

    /** The key of the COE drawable the node's shadow is drawn with, if it has one. */
    protected String shadowKey;

    /** How the template places the leading row: "end", "space-between" or "cross-between". */
    protected String layoutType;

    /** The node's own properties, as the page gives them (a JSON object). */
    protected String properties;

    /** Where a child sits in its template, as "row-column:" (e.g. "1-1:"). */
    protected String sign;

    private CapsuleEngine engine;

    private CornerStyle shapeStyle = CornerStyle.ORIGIN;

    public Component() {
        this(0, "", true);
    }

    public Component(int nodeId, String type, boolean shown) {
        this.nodeId = nodeId;
        this.type = type;
        this.shown = shown;
    }

    /** Reads one attribute of the node; attributes that no node shares go to applyAttribute. */
    public void setAttribute(String key, String attrValue) {
        switch (key) {
            case "id":
                id = attrValue;
                break;
            case "value":
                value = attrValue;
                break;
            case "level":
                level = attrValue;
                break;
            case "show":
                shown = !"false".equalsIgnoreCase(attrValue);
                break;
            case "class":
                classes = TextUtils.isEmpty(attrValue)
                        ? new ArrayList<>() : new ArrayList<>(Arrays.asList(attrValue.trim().split("\\s+")));
                break;
            case "voiceLabel":
                voiceLabel = attrValue;
                break;
            case "expanded":
                expanded = Boolean.parseBoolean(attrValue);
                break;
            case "expandedSize":
                expandedSize = attrValue;
                break;
            case "shapeStyle":
                shapeStyle = CornerStyle.fromValue(attrValue);
                break;
            case "lockedValue":
                lockedValue = attrValue;
                break;
            case "privacyData":
                privacyData = attrValue;
                break;
            case "enabled":
                enabled = !"false".equalsIgnoreCase(attrValue);
                break;
            case "shadow":
                shadowKey = attrValue;
                break;
            case "simple":
                simple = Boolean.parseBoolean(attrValue);
                break;
            case "rtl":
                rtl = Boolean.parseBoolean(attrValue);
                break;
            case "layoutType":
                layoutType = attrValue;
                break;
            case "properties":
                properties = attrValue;
                break;
            case "sign":
                sign = attrValue;
                break;
            case "reload":
                isReload = Boolean.parseBoolean(attrValue);
                break;
            default:
                applyAttribute(key, attrValue);
                break;
        }
    }

    /**
     * Attributes of the node's own class; returns whether the class took the key. This class
     * takes none.
     */
    protected boolean applyAttribute(String key, String attrValue) {
        return false;
    }

    public void addChild(Component child) {
        childNodes.add(child);
    }

    public List<Component> getChildNodes() {
        return childNodes;
    }

    public List<Component> getChildren() {
        return childNodes;
    }

    public List<Component> children() {
        return childNodes;
    }

    public int getNodeId() {
        return nodeId;
    }

    /** The id the page gives the node, such as its slot ("A0"); null when it names none. */
    public String getId() {
        return id;
    }

    public String getLevel() {
        return level;
    }

    public String getType() {
        return type;
    }

    public String getTagName() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLockedValue() {
        return lockedValue;
    }

    public String getPrivacyData() {
        return privacyData;
    }

    public List<String> getClassList() {
        return classes;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isShown() {
        return shown;
    }

    public boolean isShow() {
        return shown;
    }

    /** A node that is shown and has a value (its source or text) to show. */
    public boolean isValid() {
        return shown && !TextUtils.isEmpty(value);
    }

    public boolean isVisible() {
        return shown;
    }

    public boolean getShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isFirstLoad() {
        return isFirstLoad;
    }

    public void setFirstLoad(boolean firstLoad) {
        isFirstLoad = firstLoad;
    }

    public boolean isMilestone() {
        return isMilestone;
    }

    public String getVoiceLabel() {
        return voiceLabel;
    }

    public CornerStyle getShapeStyle() {
        return shapeStyle;
    }

    public CornerStyle cornerStyle() {
        return shapeStyle;
    }

    /** The state the data was bound in: a milestone, the first load, a page change. */
    public void setState(boolean isMilestone, boolean isFirstLoad, boolean pageChanged) {
        this.isMilestone = isMilestone;
        this.isFirstLoad = isFirstLoad;
        this.pageChanged = pageChanged;
    }

    public boolean isSimple() {
        return simple;
    }

    public void setSimple(boolean simple) {
        this.simple = simple;
    }

    public boolean supportsRtl() {
        return rtl;
    }

    public String getLayoutType() {
        return layoutType;
    }

    public String getProperties() {
        return properties;
    }

    public String getSign() {
        return sign;
    }

    /** The node's changes are animated; a simple node's are not. */
    public boolean isRefreshable() {
        return !simple;
    }

    public String getShadowKey() {
        return shadowKey;
    }

    public CapsuleEngine getEngine() {
        return engine;
    }

    public void setEngine(CapsuleEngine engine) {
        this.engine = engine;
    }

    /** The node's span children, the pieces of a text. */
    public List<SpanComponent> getSpans() {
        List<SpanComponent> spans = new ArrayList<>();
        for (Component child : childNodes) {
            if (child instanceof SpanComponent) {
                spans.add((SpanComponent) child);
            }
        }
        return spans;
    }

    public void setContext(Context context, boolean darkMode) {
        this.context = context;
        this.darkMode = darkMode;
    }

    /** The label that accessibility reads for the node's view. */
    public String getContentDescription() {
        return voiceLabel;
    }

    /** What the view compares to tell whether the node changed since it was bound. */
    public String describe() {
        return describeFull();
    }

    public String describeFull() {
        return toString();
    }

    public String describeShort() {
        return describe();
    }

    /** The short form a text view keeps to tell a changed text from its last one. */
    public String describeBrief() {
        return describeShort();
    }

    /**
     * Whether the node still matches the description a view recorded when it was bound; the
     * pending match number is the bound view's, see CompareHelper.
     */
    public boolean isUnchanged(String oldCompareStr, int pendingMatch) {
        return oldCompareStr != null && TextUtils.equals(oldCompareStr, describe());
    }

    public boolean isDifferent(String oldCompareStr, int pendingMatch) {
        return !isUnchanged(oldCompareStr, pendingMatch);
    }

    @Override
    public String toString() {
        return "Component{"
                + "nodeId=" + nodeId
                + ", level='" + level + '\''
                + ", type='" + type + '\''
                + ", value='" + value + '\''
                + ", shown=" + shown
                + ", classes=" + classes
                + '}';
    }
}
