package app.card;

import android.util.SparseArray;

import app.animation.CardAnimEndListener;
import app.animation.CardAnimHelper;

import com.oplus.ule.lite.components.Component;

/**
 * A template view that a card shows: it is bound to its engine, sized, fed the card's nodes by id
 * and told of the screen's lock, always-on and capsule states.
 */
public interface TemplateContent extends EngineCallback {
    void attachEngine(CardEngine cardEngine);

    void updateData(SparseArray<Component> widgetId2Component);

    void setMaxWidth(int maxWidth);

    void setMaxHeight(int maxHeight);

    void notifyCanStartAnimation(boolean canStart);

    CardAnimHelper setOnCardAnimEndListener(CardAnimEndListener listener);

    void setScreenLocked(boolean isLocked);

    void setAODStatus(boolean isAOD);

    void setSecondaryScreenCapsuleDarkMode(boolean isDark, boolean isCharging, int percent);

    void setWidgetColor(int color, boolean isAnimation);
}
