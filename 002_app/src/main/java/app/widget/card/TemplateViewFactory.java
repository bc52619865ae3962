/*
 * Chooses which template view to build for a card. createView filters by device type, then
 * createByPosition routes by where the card is shown, either to createByType, which goes by
 * category, or to createByTemplateId, which goes by card mode. Each step returns null for cases it
 * doesn't handle, and that null passes straight out of createView, so callers must accept a null
 * view. The fluid-entry flag is read once, when the class loads.
 */
package app.widget.card;

import app.capsule.CapsuleView2;
import app.card.CardEngine;
import app.card.Logger2;
import app.card.GallaVel;
import app.card.ViewStyleUtils;
import app.display.ExtraInfoKt;
import app.ui.base.ModularView;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.os.OplusBuild;

public class TemplateViewFactory {
    /**
     * Evaluated once during class initialization, so later changes to the feature are not seen.
     */
    private static final boolean fluidEntrySupported = OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.support_fluid_entry");

    public static View createView(Context context, GallaVel.CardInfo2 cardInfo,
                                  long instanceId, int width, CardEngine engine) {
        View view = null;
        // Only phone and pad devices get a view; every other device type returns null. A null
        // deviceType makes this enum switch throw NullPointerException.
        switch (cardInfo.deviceType) {
            case DEVICE_TYPE_PHONE:
            case DEVICE_TYPE_PAD:
                view = createByPosition(context, cardInfo, instanceId, width, engine);
                break;
            default:
                break;
        }
        return view;
    }

    private static View createByType(Context context, GallaVel.CardInfo2 cardInfo,
                                     long instanceId, int width) {
        View view = null;
        // The listed categories yield null. Any category not listed gets a GeneralTemplateView
        // only when fluid entry is supported or the SDK version is above 29, and null otherwise. A
        // null category throws NullPointerException in this string switch.
        switch (cardInfo.category) {
            case "media2":
            case "media":
            case "graphic":
            case "text":
            case "symmetry":
            case "capsule":
                break;
            case "modular":
                view = new ModularView(context, instanceId, cardInfo.cardEntrance);
                break;
            default:
                if (fluidEntrySupported || OplusBuild.VERSION.SDK_VERSION > 29) {
                    view = new GeneralTemplateView(context, instanceId);
                }
        }
        return view;
    }

    private static View createByPosition(Context context, GallaVel.CardInfo2 cardInfo,
                                         long instanceId, int width, CardEngine engine) {
        View view = null;
        // The main notification and lock-screen entrances dispatch by category, the status bar and
        // secondary entrances by card mode, and every other entrance gets no view.
        switch (cardInfo.cardEntrance) {
            case Notification:
            case LockScreen:
                view = createByType(context, cardInfo, instanceId, width);
                break;
            case StatusBar:
            case SecondaryNotification:
            case SecondaryLockScreen:
                view = createByTemplateId(context, cardInfo, instanceId, width, engine);
                break;
            default:
                break;
        }
        return view;
    }

    private static View createByTemplateId(Context context, GallaVel.CardInfo2 cardInfo,
                                           long instanceId, int width, CardEngine engine) {
        View view = null;
        // cardMode must not be null, because a string switch on null throws NullPointerException.
        switch (cardInfo.cardMode) {
            case "notification_sm":
                // When the capsule covers the camera hole, the square category gets no view and
                // any other category gets a CapsuleView2 bound to the engine; otherwise a
                // TemplateView is built.
                if (ExtraInfoKt.isCapsuleCoverCameraHole(cardInfo)) {
                    if (TextUtils.equals("square", cardInfo.category)) {
                        break;
                    }
                    view = new CapsuleView2(context, engine);
                } else {
                    view = new TemplateView(context, instanceId);
                }
                break;
            case "notification_md":
                // Capsule and media categories get no view in medium mode.
                if (TextUtils.equals("capsule", cardInfo.category)
                        || TextUtils.equals("media", cardInfo.category)
                        || TextUtils.equals("media2", cardInfo.category)) {
                    break;
                }
                view = new SecondaryScreenTemplateView(context, instanceId);
                break;
            case "notification_lg":
                // Large mode reuses category dispatch, the same path the main notification
                // entrance takes.
                view = createByType(context, cardInfo, instanceId, width);
                break;
            case "widget_1*1":
                view = new SecondaryWidgetTemplateView(context, instanceId);
                // The 1*1 widget is fixed at a 50 dp square, centered through FrameLayout gravity.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewStyleUtils.dpToPx(context, 50.0f), ViewStyleUtils.dpToPx(context, 50.0f));
                layoutParams.gravity = Gravity.CENTER;
                view.setLayoutParams(layoutParams);
                break;
            default:
                // Unknown modes are logged as errors and produce null.
                Logger2.error("TemplateViewFactory", "UNEXPECTED: detect undesirable side effects of drugs!");
                break;
        }
        return view;
    }
}
