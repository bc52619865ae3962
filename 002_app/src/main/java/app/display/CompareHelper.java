/*
 * Decides whether a view must be rebound by comparing strings stored as view tags with strings the
 * new component describes. applyComponentTags writes describe(), and for buttons describeShown(),
 * under fixed tag ids, and isDataUnchanged and isAlreadyShown read them back. The change checkers
 * compare and then overwrite their own tag, so a change is reported once and the next call with
 * the same component returns false. pendingNodeIds is a static map from view hashCode to node id:
 * addPendingNode fills it and isDataUnchanged consumes an entry to force one rebind. Tag reads and
 * writes lock on the view; the map has no locking.
 */
package app.display;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import app.card.CardEngine;
import app.card.IdRes;
import app.card.Logger2;

import com.oplus.ule.lite.components.ButtonComponent;
import com.oplus.ule.lite.components.Component;
import com.oplus.ule.lite.components.DivComponent;
import com.oplus.ule.lite.components.ImageComponent;
import com.oplus.ule.lite.components.LottieComponent;
import com.oplus.ule.lite.components.ProgressComponent;
import com.oplus.ule.lite.components.SliderComponent;
import com.oplus.ule.lite.components.TextComponent;
import com.oplus.ule.lite.components.WidgetComponent;

import java.util.HashMap;
import java.util.Map;

public class CompareHelper {
    private static final String TAG = "CompareHelper";

    /**
     * Keys are view hash codes and values are node ids. An entry lives until a matching node
     * consumes it.
     */
    public static final Map<Integer, Integer> pendingNodeIds = new HashMap<>();

    public static boolean consumePendingMatch(int viewKey, int componentNodeId) {
        Integer nodeId = pendingNodeIds.get(viewKey);
        // The stored Integer unboxes for the comparison. A stored id that differs stays in the map
        // for a later match.
        boolean matched = nodeId != null && nodeId == componentNodeId;
        if(matched) {
            Logger2.debug(TAG, () -> "Component_data_image is updateImageData_nodeId=" + nodeId);
            pendingNodeIds.remove(viewKey);
        }
        return matched;
    }

    @Nullable
    public static String getStringTag(@Nullable View tagView, @Nullable Integer tagResId) {
        if (tagView == null || tagResId == null) {
            return null;
        }
        // Locking on the view makes tag reads and writes done through these helpers wait for each
        // other.
        synchronized (tagView) {
            Object tag = tagView.getTag(tagResId);
            if (!(tag instanceof String)) {
                return null;
            }
            return (String) tag;
        }
    }

    public static void setStringTag(@Nullable View tagView, @Nullable Integer tagResId, @Nullable String data) {
        if (tagView == null || tagResId == null) {
            return;
        }
        // store an empty string instead of null
        if (data == null) {
            // Because null becomes "", a view that has gone through this method never yields null
            // from getStringTag for that id. Only views never tagged, or holding a non-String tag,
            // yield null.
            data = "";
        }
        synchronized (tagView) {
            tagView.setTag(tagResId, data);
        }
    }

    public static void addPendingNode(int componentNodeId, int mHashCode, String tag) {
        Logger2.debug(TAG, () -> "Component_data_image is updateImageData1");
        // isDataUnchanged looks entries up by currentView.hashCode(), so mHashCode must be that
        // value to force a rebind. A second call for the same key replaces the earlier node id.
        pendingNodeIds.put(mHashCode, componentNodeId);
    }

    /**
     * Records the component's describe() string so that isDataUnchanged and isAlreadyShown can
     * compare against it later. Buttons also record describeShown() for isButtonIconChanged.
     */
    public static void applyComponentTags(View view, Component component) {
        setStringTag(view, IdRes.id_component_data, component.describe());
        if (component instanceof ButtonComponent) {
            Logger2.debug(TAG, () -> "set button shown tag");
            setStringTag(view, IdRes.id_component_data_icon, ((ButtonComponent) component).describeShown());
        }
    }

    public static boolean isTextChanged(View currentView, Component mComponent) {
        if (currentView == null) {
            Logger2.warn(TAG, "UNEXPECTED: view is null");
            return false;
        } else if (mComponent == null) {
            Logger2.warn(TAG, "UNEXPECTED: component is null");
            return false;
        }
        // A GONE view reports a change without updating its tag, so the stored text stays as it
        // was.
        if (currentView.getVisibility() == View.GONE) {
            Logger2.warnLazy(TAG, () -> "UNEXPECTED: view is GONE", TAG);
            return true;
        }
        String oldText = getStringTag(currentView, IdRes.id_component_text_key);
        // The declared type is already String, so this check only catches null, and an untagged
        // view is compared against "".
        if (!(oldText instanceof String)) {
            oldText = "";
        }
        boolean isChange = !TextUtils.equals(oldText, mComponent.describeBrief());
        // Storing the new brief text means the next call with unchanged data returns false.
        setStringTag(currentView, IdRes.id_component_text_key, mComponent.describeBrief());
        String oldText2 = oldText;
        Logger2.debug(TAG, () -> "isAnimationChange:" + isChange + " oldData: " + oldText2);
        return isChange;
    }

    public static boolean isButtonTextChanged(View view, ButtonComponent component) {
        if (view == null) {
            return false;
        } else if (component == null) {
            return false;
        }
        // Unlike isTextChanged and isButtonIconChanged, a GONE view here reports no change and
        // leaves the tag alone.
        if (view.getVisibility() == View.GONE) {
            return false;
        }
        String oldText = getStringTag(view, IdRes.id_component_describeDisabledKey);
        if (!(oldText instanceof String)) {
            oldText = "";
        }
        String newText = component.describeDisabled();
        boolean isChange = !TextUtils.equals(oldText, newText);
        setStringTag(view, IdRes.id_component_describeDisabledKey, newText);
        Logger2.debug(TAG, () -> "isBtnDisableChange:" + isChange);
        return isChange;
    }

    public static boolean isButtonIconChanged(View view, ButtonComponent component) {
        if (view == null) {
            return false;
        } else if (component == null) {
            return false;
        }
        if (view.getVisibility() == View.GONE) {
            // A GONE view counts as changed and its icon tag is not updated.
            return true;
        }
        String oldText = getStringTag(view, IdRes.id_component_data_icon);
        if (!(oldText instanceof String)) {
            oldText = "";
        }
        String newText = component.describeShown();
        boolean isChange = !TextUtils.equals(oldText, newText);
        setStringTag(view, IdRes.id_component_data_icon, newText);
        Logger2.debug(TAG, () -> "isBtnNeedFade:" + isChange);
        return isChange;
    }

    public static boolean shouldSkipUpdate(Component oldComponent, Component newComponent) {
        // Returns true when there is no old component, or when the new one exists and is shown. It
        // returns false only when an old component exists and the new one is null or hidden.
        return oldComponent == null || (newComponent != null && newComponent.getShown());
    }

    public static boolean isDataUnchanged(View currentView, Component newComponent,
                                        CardEngine cardEngine) {
        if (currentView == null) {
            Logger2.error(TAG, "UNEXPECTED: view is old empty");
            return false;
        }
        // Stays false for component types that none of the branches below match, so those always
        // count as changed.
        boolean notChange = false;
        String oldData;
        try {
            oldData = getStringTag(currentView, IdRes.id_component_data);
        } catch (Exception e) {
            Logger2.error(TAG, "level:" + newComponent.getLevel() + ", getTag [EXCEPTION]. message:" + e.getMessage());
            oldData = null;
        }
        // A view that was never tagged counts as changed, so it gets a first full bind.
        if (oldData == null) {
            Logger2.warnLazy(TAG, () -> "UNEXPECTED: Component is old empty", TAG);
            return false;
        }
        if (newComponent == null) {
            Logger2.error(TAG, "UNEXPECTED: Component is new empty");
            return false;
        }
        if (cardEngine == null) {
            Logger2.error(TAG, "UNEXPECTED: Component is hasn't engineInstance");
            return false;
        }
        int mHashCode = currentView.hashCode();
        // A pending entry for this view and node forces one rebind even if the describe strings
        // match, and this check removes the entry.
        if (CompareHelper.consumePendingMatch(mHashCode, newComponent.nodeId)) {
            Logger2.debug(TAG, () -> "UNEXPECTED: Component_data_image is updateImageData_nodeId=" + newComponent.nodeId);
            return false;
        }
        if (newComponent instanceof TextComponent) {
            TextComponent textComponent = (TextComponent) newComponent;
            Logger2.debugWithDetail(TAG, () -> "Text Compare: ", oldData + "->" + textComponent.describe());
            notChange = TextUtils.equals(oldData, textComponent.describe());
        } else {
            if (newComponent instanceof ButtonComponent) {
                ButtonComponent buttonComponent = (ButtonComponent) newComponent;
                String oldData2 = oldData;
                Logger2.info(TAG, () -> "Button: " + oldData2 + "->" + buttonComponent.describe());
                notChange = TextUtils.equals(oldData, buttonComponent.describe());
                // A capsule button is unchanged whenever its describe string matches. Circle and
                // toggle buttons also need the icon they will show (the display icon, or the on or
                // off icon chosen by isChecked) in the page image cache, keyed by resource string
                // plus density. A cache miss makes the button count as changed so the icon is
                // loaded again. An icon that is not a resource URI keeps the describe result.
                if (notChange && !TextUtils.equals(buttonComponent.getButtonType(), "capsule")) {
                    if (TextUtils.equals(buttonComponent.getButtonType(), "circle")) {
                        String iconRes = buttonComponent.getDisplayIconRes();
                        if (ViewDataUtils.isResourceUri(iconRes)) {
                            notChange = cardEngine.getCardFrontend().getPageData()
                                    .getCachedImage(iconRes + cardEngine.getDensity()) != null;
                        }
                    } else if (TextUtils.equals(buttonComponent.getButtonType(), "toggle")) {
                        if (buttonComponent.isChecked()) {
                            String iconRes = buttonComponent.getIconOnRes();
                            if (ViewDataUtils.isResourceUri(iconRes)) {
                                notChange = cardEngine.getCardFrontend().getPageData()
                                        .getCachedImage(iconRes + cardEngine.getDensity()) != null;
                            }
                        } else {
                            String iconRes = buttonComponent.getIconOffRes();
                            if (ViewDataUtils.isResourceUri(iconRes)) {
                                notChange = cardEngine.getCardFrontend().getPageData()
                                        .getCachedImage(iconRes + cardEngine.getDensity()) != null;
                            }
                        }
                    }
                }
            } else if (newComponent instanceof ImageComponent) {
                ImageComponent imageComponent = (ImageComponent) newComponent;
                String oldData3 = oldData;
                Logger2.debug(TAG, () -> "Image: " + oldData3 + "->" + imageComponent.describe());
                notChange = TextUtils.equals(oldData, imageComponent.describe());
                // As with buttons, matching data counts as unchanged only while a resource image
                // is still cached for the current density.
                if (notChange) {
                    String iconRes = imageComponent.getValue();
                    if (ViewDataUtils.isResourceUri(iconRes)) {
                        notChange = cardEngine.getCardFrontend().getPageData()
                                .getCachedImage(iconRes + cardEngine.getDensity()) != null;
                    }
                }
            } else if (newComponent instanceof LottieComponent) {
                LottieComponent lottieComponent = (LottieComponent) newComponent;
                String oldData4 = oldData;
                Logger2.debug(TAG, () -> "Lottie: " + oldData4 + "->" + lottieComponent.describe());
                notChange = TextUtils.equals(oldData, lottieComponent.describe());
            } else if (newComponent instanceof WidgetComponent) {
                WidgetComponent widgetComponent = (WidgetComponent) newComponent;
                String oldData5 = oldData;
                Logger2.debug(TAG, () -> "Widget: " + oldData5 + "->" + widgetComponent.describe());
                notChange = TextUtils.equals(oldData, widgetComponent.describe());
            } else if (newComponent instanceof ProgressComponent) {
                ProgressComponent progressComponent = (ProgressComponent) newComponent;
                String oldData6 = oldData;
                Logger2.debug(TAG, () -> "Progress: " + oldData6 + "->" + progressComponent.describe());
                Logger2.debug(TAG, () -> "Component_data_progressData_old = " + oldData6);
                notChange = TextUtils.equals(oldData, progressComponent.describe());
            } else if (newComponent instanceof DivComponent) {
                DivComponent divComponent = (DivComponent) newComponent;
                String oldData7 = oldData;
                Logger2.debug(TAG, () -> "DivComponent: " + oldData7 + "->" + divComponent.describe());
                notChange = TextUtils.equals(oldData, divComponent.describe());
                boolean notChangeFinal = notChange;
                Logger2.debug(TAG, () -> "Component_data_divData_isNotChange = " + notChangeFinal);
            } else if (newComponent instanceof SliderComponent) {
                SliderComponent sliderComponent = (SliderComponent) newComponent;
                String oldData8 = oldData;
                Logger2.debug(TAG, () -> "SliderComponent: " + oldData8 + "->" + sliderComponent.describe());
                notChange = TextUtils.equals(oldData, sliderComponent.describe());
            }
        }
        boolean notChangeFinal2 = notChange;
        Logger2.debug(TAG, () -> "isNotChange = " + notChangeFinal2);
        return notChangeFinal2;
    }

    public static boolean isAlreadyShown(View view, Component component) {
        if (view == null) {
            Logger2.warn(TAG, "UNEXPECTED: view is null");
            return false;
        } else if (component == null) {
            Logger2.warn(TAG, "UNEXPECTED: component is null");
            return false;
        }
        // True when a VISIBLE view already shows the node's data, so its callers skip the bind;
        // isDifferent is still called when the view is not visible.
        boolean isVisible = view.getVisibility() == View.VISIBLE;
        String oldData = CompareHelper.getStringTag(view, IdRes.id_component_data);
        // A missing tag is compared as "", the same fallback the change checkers use.
        if (!(oldData instanceof String)) {
            oldData = "";
        }
        boolean isDiff = component.isDifferent(oldData, view.hashCode());
        return isVisible && !isDiff;
    }
}
