package app.card;

import android.util.SparseArray;
import android.view.View;

import app.animation.CardAnimEndListener;
import app.animation.CardAnimHelper;

import com.oplus.ule.lite.components.Component;

/**
 * A template view of a lite card: the engine attaches itself, hands over the parsed components and
 * passes on the host's state. A view implements what its template uses; the rest does nothing.
 */
public interface EngineCallback {
    void attachEngine(CardEngine engine);

    void updateData(SparseArray<Component> components);

    default void setMaxWidth(int maxWidth) {
    }

    default void setMaxHeight(int maxHeight) {
    }

    default void setScreenLocked(boolean locked) {
    }

    /** The host's always-on display turned on or off. */
    default void setAlwaysOnDisplayMode(boolean enabled) {
    }

    default void setWidgetColor(int color, boolean animate) {
    }

    default void setSecondaryScreenCapsuleDarkMode(boolean darkMode, boolean animate, int duration) {
    }

    default void notifyCanStartAnimation(boolean canStart) {
    }

    default void notifyCanStartPreAnimation(boolean canStart) {
    }

    default void blockViewUpdate(boolean block) {
    }

    default void needDisplayStroke(boolean need) {
    }

    default String getContentBgColor() {
        return null;
    }

    default void disableContentBgColor(boolean disable) {
    }

    default View getLockScreenCapsuleView(boolean singleLine, int textWidth) {
        return null;
    }

    default void setLockScreenCapsuleProperty(String key, Object value) {
    }

    default Object getLockScreenCapsuleProperty(String key) {
        return null;
    }

    /** Registers the listener for the view's animations and returns the helper that runs them. */
    default CardAnimHelper setOnCardAnimEndListener(CardAnimEndListener listener) {
        return null;
    }

    /** The next data comes with a page change. */
    default void setFirstPageChangeUpdate() {
    }

    /** The width of the blank that the camera hole leaves in the middle of a capsule. */
    default void capsuleMiddleBlankWidth(float width) {
    }
}
