/*
 * Moves TextComponent data into TextViews. When both are set, the char sequence is used instead of
 * the plain value, and the content description is set only when non-empty and never cleared.
 * bindTextOrHide hides the view when there is nothing to show, while setTextAndDescription leaves
 * it untouched. The two selection methods force a real state transition even when the view already
 * has the requested state.
 */
package app.display;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.card.Logger2;

import com.oplus.ule.lite.components.TextComponent;
import com.oplus.ule.lite.customview.SimpleMarqueeView;

/**
 * 「工具类」文本数据处理相关方法
 */
public class TextDataUtils {
    private static final String TAG = "TextDataUtils";

    public static boolean isTextDataMissing(TextComponent oldData, TextComponent newData) {
        // Counts as missing when either side is null, hidden, or has both the value and the char
        // sequence empty.
        return oldData == null || !oldData.getShown() || (TextUtils.isEmpty(oldData.getValue()) && TextUtils.isEmpty(oldData.getCharSequence()))
                || newData == null || !newData.getShown() || (TextUtils.isEmpty(newData.getValue()) && TextUtils.isEmpty(newData.getCharSequence()));
    }

    public static void setTextAndDescription(TextView currentView, TextComponent component) {
        if (currentView == null || component == null) {
            Logger2.warn(TAG, "UNEXPECTED: textView is null or textData is null");
            return;
        }

        // A hidden component, or one with both texts empty, leaves the view's existing text and
        // visibility as they are.
        if (component.getShown()) {
            if (!TextUtils.isEmpty(component.getCharSequence())) {
                currentView.setText(component.getCharSequence());
            } else if (!TextUtils.isEmpty(component.getValue())) {
                currentView.setText(component.getValue());
            }
            if (!TextUtils.isEmpty(component.getContentDescription())) {
                currentView.setContentDescription(component.getContentDescription());
            }
        }
    }

    public static void bindTextOrHide(TextView currentView, TextComponent component) {
        if (currentView == null) {
            Logger2.warn(TAG, "UNEXPECTED: textView is null");
            return;
        }

        // Any missing piece hides the view; visibility returns to VISIBLE only after a successful
        // bind below.
        if (component == null || !component.getShown() ||
                (TextUtils.isEmpty(component.getValue()) && TextUtils.isEmpty(component.getCharSequence()))
        ) {
            Logger2.warn(TAG, "UNEXPECTED: textData is null or getShown is false or getValue is empty or getCharSequence is empty");
            currentView.setVisibility(View.GONE);
            return;
        }

        if (!TextUtils.isEmpty(component.getCharSequence())) {
            currentView.setText(component.getCharSequence());
        } else if (!TextUtils.isEmpty(component.getValue())) {
            currentView.setText(component.getValue());
        }

        if (!TextUtils.isEmpty(component.getContentDescription())) {
            currentView.setContentDescription(component.getContentDescription());
        }
        currentView.setVisibility(View.VISIBLE);
    }

    public static void setSelectedState(TextView currentView, TextComponent mComponent, boolean bool) {
        if (currentView == null || mComponent == null || !mComponent.getShown()) {
            return;
        }

        // The state is first forced to the opposite value, so the final setSelected is always a
        // change. A selected view asked to select goes false and then true.
        if (bool) {
            if (currentView.isSelected()) {
                currentView.setSelected(false);
            }
            currentView.setSelected(true);
        } else {
            if (!currentView.isSelected()) {
                currentView.setSelected(true);
            }
            currentView.setSelected(false);
        }
    }

    public static void setMarqueeSelectedState(SimpleMarqueeView textView, TextComponent model, boolean isSelected) {
        if (textView == null || model == null || !model.getShown()) {
            return;
        }

        // updateSelected is called with the target state before the selected flag is toggled, and
        // the toggle below forces the same transition as setSelectedState.
        textView.updateSelected(isSelected);

        if (isSelected) {
            if (textView.isSelected()) {
                textView.setSelected(false);
            }
            textView.setSelected(true);
        } else {
            if (!textView.isSelected()) {
                textView.setSelected(true);
            }
            textView.setSelected(false);
        }
    }
}
