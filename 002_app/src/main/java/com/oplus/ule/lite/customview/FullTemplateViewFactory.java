/*
 * Picks and builds the full-variant template view for a card from its device type, entrance, card
 * mode and category. A request falls through nested switches: cars choose by category, and phones
 * and pads choose by entrance, then by card mode or panel category. Any combination with no route
 * yields null, and so does any exception thrown while a view is being built. The fluid-entry
 * feature flag is read once when the class loads, and the media test property is read each time it
 * is needed.
 */
package com.oplus.ule.lite.customview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import app.card.CardEngine;
import app.card.Logger2;
import app.card.GallaVel;

import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.os.OplusBuild;
import com.oplus.ule.lite.template.templatemedia.MusicTemplateView;
import com.oplus.ule.lite.template.templatemedia.TemplateViewMusic;
import com.oplus.wrapper.os.SystemProperties;

import app.music.MusicCardView;
import app.widget.card.CarTravelTemplateView;
import app.widget.card.GeneralCardView;
import app.widget.card.TemplatePhoneTextView;
import app.widget.card.TemplateProvider;
import app.widget.card.TemplateView;
import app.widget.card.TemplateViewPhoneGraphic;
import app.widget.card.TravelTemplateView;

public class FullTemplateViewFactory implements TemplateProvider {
    private static final String SUPPORT_FLUID_ENTRY = "oplus.software.support_fluid_entry";

    private static final String TAG = "FullTemplateViewFactory";

    /**
     * Evaluated once when the class is initialised, so later changes to the feature configuration
     * are not seen.
     */
    private static final boolean SUPPORT_FLUID_FEATURE =
            OplusFeatureConfigManager.getInstance().hasFeature(SUPPORT_FLUID_ENTRY);

    private static final String VARIANT_TYPE_FULL = "full";

    @Override
    public String getVariantType() {
        return VARIANT_TYPE_FULL;
    }

    @Override
    public View createTemplate(Context context, GallaVel.CardInfo2 cardInfo,
                               long instanceId, int accentColor, CardEngine parser) {
        try {
            Logger2.info(TAG, () -> "createTemplate request, deviceType " + cardInfo.deviceType
                    + ", entrance " + cardInfo.cardEntrance + ", category " + cardInfo.category
                    + ", cardMode " + cardInfo.cardMode + ", instanceId " + instanceId);
            return createSpecificView(context, cardInfo, instanceId, accentColor, parser);
        } catch (Exception e) {
            Logger2.error(TAG, "createTemplate failed: " + e.getMessage());
        }
        return null;
    }

    private View createSpecificView(Context context, GallaVel.CardInfo2 cardInfo,
                                    long instanceId, int accentColor, CardEngine parser) {
        View view = null;
        switch (cardInfo.deviceType) {
            case DEVICE_TYPE_CAR:
                view = getCarViewByCategory(context, cardInfo, instanceId);
                break;
            case DEVICE_TYPE_PHONE:
            case DEVICE_TYPE_PAD:
                view = getViewByCardEntrance(context, cardInfo, instanceId, accentColor, parser);
                break;
            default:
                Logger2.info(TAG, () -> "createSpecificView unsupported deviceType " + cardInfo.deviceType);
                break;
        }
        return view;
    }

    private static View getCarViewByCategory(Context context, GallaVel.CardInfo2 cardInfo, long instanceId) {
        View view = null;
        switch (cardInfo.category) {
            case "symmetry":
                view = new CarTravelTemplateView(context, instanceId);
                break;
            case "general":
                view = new GeneralCardView(context, instanceId);
                break;
            default:
                Logger2.info(TAG, () -> "getCarViewByCategory unsupported category " + cardInfo.category);
                break;
        }
        return view;
    }

    private static View getViewByCardEntrance(Context context, GallaVel.CardInfo2 cardInfo,
                                              long instanceId, int accentColor, CardEngine parser) {
        View view = null;
        // Notification and lock-screen entrances go straight to panel selection by category.
        // Status-bar and secondary entrances go through the card mode first.
        switch (cardInfo.cardEntrance) {
            case Notification:
            case LockScreen:
                view = getPanelViewByCategory(context, cardInfo, instanceId, accentColor);
                break;
            case StatusBar:
            case SecondaryNotification:
            case SecondaryLockScreen:
                view = getViewByCardMode(context, cardInfo, instanceId, accentColor, parser);
                break;
            default:
                Logger2.info(TAG, () -> "getViewByCardEntrance unsupported cardEntrance " + cardInfo.cardEntrance);
                break;
        }
        return view;
    }

    /**
     * Reads a boolean system property on every call. It is false when the property is absent, and
     * also when reading it throws.
     */
    private static boolean forceMedia2TemplateTest() {
        boolean forceMedia2 = false;
        try {
            forceMedia2 = SystemProperties.getBoolean("engine.lite.force.media2.test", false);
        } catch (Exception e) {
            Logger2.warn(TAG, "forceMedia2Template exception: " + e.getMessage());
        }
        final boolean actual = forceMedia2;
        Logger2.logTagged(TAG,
                () -> "forceMedia2Template exception: " + actual,
                TAG);
        return forceMedia2;
    }

    private static View getViewByCardMode(Context context, GallaVel.CardInfo2 cardInfo,
                                          long instanceId, int accentColor, CardEngine parser) {
        View view = null;
        switch (cardInfo.cardMode) {
            case "notification_md":
                // In "notification_md" mode, a "capsule" card gets no view. Only "media" and
                // "media2" get a view, and both get the same MusicTemplateView.
                if (TextUtils.equals("capsule", cardInfo.category)) {
                    break;
                }
                if (TextUtils.equals("media", cardInfo.category)
                        || TextUtils.equals("media2", cardInfo.category)) {
                    view = new MusicTemplateView(context, instanceId);
                }
                break;
            case "notification_lg":
                view = getPanelViewByCategory(context, cardInfo, instanceId, accentColor);
                break;
            default:
                Logger2.info(TAG, () -> "getViewByCardMode unsupported cardMode " + cardInfo.cardMode);
                break;
        }
        return view;
    }

    private static View getPanelViewByCategory(Context context, GallaVel.CardInfo2 cardInfo,
                                               long instanceId, int accentColor) {
        View view = null;
        switch (cardInfo.category) {
            case "text":
                view = new TemplatePhoneTextView(context, instanceId);
                break;
            case "graphic":
                view = new TemplateViewPhoneGraphic(context, instanceId);
                break;
            case "media":
                // When the test property is set, a "media" card gets the same view as "media2".
                if (forceMedia2TemplateTest()) {
                    view = new MusicCardView(context);
                    break;
                }
                view = new TemplateViewMusic(context, instanceId);
                break;
            case "media2":
                view = new MusicCardView(context);
                break;
            case "symmetry":
                view = new TravelTemplateView(context, instanceId);
                break;
            default:
                // An unknown category gets the plain TemplateView only when the fluid-entry
                // feature is absent and SDK_VERSION is 29 or lower; otherwise the result is null.
                if (!SUPPORT_FLUID_FEATURE && OplusBuild.VERSION.SDK_VERSION <= 29) {
                    Logger2.info(TAG, () -> "create default view, instanceId " + instanceId);
                    view = new TemplateView(context, instanceId);
                } else {
                    Logger2.info(TAG, () -> "getPanelViewByCategory unsupported category " + cardInfo.category);
                }
                break;
        }
        return view;
    }
}
