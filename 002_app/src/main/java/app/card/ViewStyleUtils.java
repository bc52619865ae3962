/*
 * Static helpers that turn card style strings into colors, drawables and JSON, bind component
 * backgrounds onto card views, and measure or build text for time and number displays. Style
 * strings go from parseBackgroundColor through safeGet into buildGradientJson or buildSolidJson,
 * which pick out tokens with splitColorTokens and normalize them to hex. parseColorWithContext and
 * the gradient drawable parsers instead resolve hex, rgb/rgba and theme or resource names into
 * color ints. The bind methods check a description tag through CompareHelper, record the new one,
 * clear and rebuild the background container, and end in setBackgroundByType for plain or flowing
 * color. Shared static state includes the cached A-grade answer and the level threshold used for
 * background drawing, and buildTextSpan caches digit and colon widths on marquee views.
 */
package app.card;

import app.display.CompareHelper;
import com.garberex.appcompat.theme.COUIThemeOverlay;
import app.display.ExtraInfoKt;
import app.display.ViewDataUtils;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.ArrayMap;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.oplus.os.OplusBuild;
import com.oplus.ule.lite.components.PictureData;
import com.oplus.ule.lite.components.TextComponent;
import com.oplus.ule.lite.components.Component;
import com.oplus.ule.lite.components.StyledComponent2;
import com.oplus.ule.lite.components.DivComponent;
import com.oplus.ule.lite.components.SpanComponent;
import com.oplus.ule.lite.components.ExpandedComponent;
import com.oplus.ule.lite.components.ImageComponent;
import com.oplus.ule.lite.components.LottieComponent;
import com.oplus.ule.lite.components.WidgetComponent;
import com.oplus.ule.lite.customview.LiteWidgetTemplateView;
import com.oplus.ule.lite.customview.SimpleMarqueeView;
import com.oplus.view.OplusSmoothRoundedManager;

import app.widget.card.NumberFlipView;
import app.widget.card.ColorFlowView;

import drawables.CardDefaultDrawableUtil;
import util.ContextUtil;


import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewStyleUtils {

    /**
     * Holds the first answer of isAGradeAnimationSupported. null means it has not been computed
     * yet, and the boxed Boolean is what lets "unknown" differ from false.
     */
    public static Boolean aGradeCache; // A级动效支持结果缓存
    /**
     * The addon sub-version is multiplied by this before it is added to the SDK version, so SDK 33
     * with sub-version 40 becomes 33.4 in the comparison.
     */
    private static final Double subVersionScale = 0.01D;
    private static final Double minAddonVersion = 33.34;
    private static float cachedFloat;  // init value 0
    /**
     * setBackgroundByType compares the card's entrance draw-background level against this value.
     * Levels above it leave the background view untouched, and levels at or below it get a color,
     * or a black base under the flow view.
     */
    private static int hiddenLevelThreshold = 2;

    /**
     * 是否支持A级效果的动画
     *
     * @return true - 支持
     */
    public static boolean isAGradeAnimationSupported() {
        // The first call caches its result in aGradeCache, so later calls skip the version checks.
        // The cached value is never reset here, so any later change to GallaVel.isAGradeAnimation
        // is not picked up.
        if (aGradeCache != null) {
            return aGradeCache;
        }
        // Below Android 13 (TIRAMISU) the answer is false, so the addon version fields are never
        // read on such devices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            Logger2.debug("Utils", () -> "Versions above android T are not supported yet");
            aGradeCache = Boolean.FALSE;
            return false;
        }
        // Whole and sub version are combined into one decimal. SDK 33 with sub-version 40 gives
        // 33.4, which passes the minimum, while 32 with any sub-version below 100 stays under 33
        // and fails.
        double version = OplusBuild.VERSION.SDK_VERSION + OplusBuild.VERSION.SDK_SUB_VERSION * subVersionScale;
        if (version < minAddonVersion) {
            Logger2.debug("Utils", () -> "only support addon version version above 33.34, current version: " + version);
            aGradeCache = Boolean.FALSE;
            return false;
        }
        // From OS16 on (SDK_VERSION 38 or more), the result follows GallaVel.isAGradeAnimation
        // rather than being forced to true.
        if (isOs16OrAbove()) {
            aGradeCache = GallaVel.isAGradeAnimation;
            Logger2.debug("Utils", () -> "OS16.1 or above isAGradeAnimation: " + aGradeCache);
            return aGradeCache;
        }
        // Versions that pass the minimum but are below the OS16 check are always reported as
        // supported, whatever GallaVel.isAGradeAnimation holds.
        aGradeCache = Boolean.TRUE;
        return true;
    }

    /**
     * 检查服务卡片是否需要设置背景。
     * 服务卡片要保持原有样式，不设置圆角、不设置背景
     *
     * @param cardEngine  服务卡片引擎
     * @param mainLayout  模板或宫格跟布局
     * @param tag         日志 tag
     */
    public static void initBackground(CardEngine cardEngine, View mainLayout, int color, String tag) {
        Boolean notSetBackgroundAndRadius = null;
        if (cardEngine != null) {
            notSetBackgroundAndRadius = ExtraInfoKt.isNotSetBackgroundAndRadius(cardEngine.getHost().getCardInfo());
        }
        Boolean finalNotSetBackgroundAndRadius = notSetBackgroundAndRadius;
        Logger2.info("Utils", () -> "init: notSetBackgroundAndRadius=" + finalNotSetBackgroundAndRadius);
        Logger2.info(tag, () -> "setTemplateBackground notSetBackgroundAndRadius = " + finalNotSetBackgroundAndRadius + ", view ==>" + mainLayout);
        // Only an explicit true from the card's extra info skips painting. false, and the null
        // left when no engine is given, both fall through to painting the color.
        if (notSetBackgroundAndRadius != null && notSetBackgroundAndRadius) {
            return;
        }
        if (mainLayout != null) {
            // The drawable comes from CardDefaultDrawableUtil for the given color int. A null
            // layout is passed over silently after the logs.
            mainLayout.setBackground(CardDefaultDrawableUtil.getColorDrawable(mainLayout.getContext(), color));
        }
    }

    /**
     * 平滑圆角是否开启
     *
     * @return boolean
     */
    public static boolean isSmoothRadiusEnabled() {
        // All three conditions must hold: the A-grade flag, an OS16-or-later addon SDK, and the
        // system smooth-radius switch. The two cheap checks run first, so the rounded manager is
        // only asked when they pass.
        if (!GallaVel.isAGradeAnimation) {
            return false;
        }
        if (!isOs16OrAbove()) {
            return false;
        }
        return OplusSmoothRoundedManager.isSmoothRadiusOn();
    }

    /**
     * Each of the three views is optional. Null ones are skipped and the others are set to GONE
     * rather than INVISIBLE, so they stop taking layout space.
     */
    public static void hideViews(ImageView ivBackgroundImage, LottieAnimationView lottieAnimationView, LiteWidgetTemplateView widgetAnimationView) {
        if (widgetAnimationView != null) {
            widgetAnimationView.setVisibility(View.GONE);
        }
        if (ivBackgroundImage != null) {
            ivBackgroundImage.setVisibility(View.GONE);
        }
        if (lottieAnimationView != null) {
            lottieAnimationView.setVisibility(View.GONE);
        }
    }

    public static boolean isValidTimeText(String text) {
        boolean result = false;
        if (TextUtils.isEmpty(text)) {
            Logger2.debug("Utils", () -> "isTimeFormat: time is empty");
            return false;
        }
        String[] times;
        // A colon takes precedence over a dot. "12.5:30" is split on the colon only, which leaves
        // "12.5" and "30", and the remaining dot then makes the digit match fail.
        if (text.contains(":")) {
            times = text.split(":");
        } else if (text.contains(".")) {
            times = text.split("\\.");
        } else {
            Logger2.debug("Utils", () -> "isTimeFormat: Not the normal time format");
            return false;
        }
        StringBuilder string = new StringBuilder();
        for (int i = 0; i < times.length; i++) {
            string.append(times[i]);
        }
        // Joining the pieces removes the separators, so "12:30" becomes "1230" and matches. "9:"
        // becomes "9" because split drops the trailing empty piece, and that fails the two-digit
        // minimum. "1:a" fails on the letter.
        if (string.toString().matches("^\\d{2,}$")) {
            result = true;
        }
        return result;
    }

    /**
     * Precondition: the view must already have layout params, since they are read and changed in
     * place rather than created. setLayoutParams is called again so the new size triggers a layout
     * pass.
     */
    public static void setViewWidthAndHeight(View view, int width, int height) {
        Logger2.debugWithModule("Utils", () -> "setViewWidthAndHeight height = " + height, "Utils");
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Records a description of each present data part as a string tag on its matching view under
     * id_component_data. Null views or null data parts are skipped, and nothing is loaded or shown
     * here.
     */
    public static void bindPictureInfo(ImageView ivBackgroundImage, LottieAnimationView lottieAnimationView, LiteWidgetTemplateView widgetAnimationView, PictureData pictureData) {
        if (pictureData == null) {
            Logger2.error("Utils", "pictureInfo is null");
            return;
        }
        if (pictureData.getWidgetData() != null && widgetAnimationView != null) {
            CompareHelper.setStringTag(widgetAnimationView, IdRes.id_component_data, pictureData.getWidgetData().describe());
        }
        if (pictureData.getImageData() != null && ivBackgroundImage != null) {
            CompareHelper.setStringTag(ivBackgroundImage, IdRes.id_component_data, pictureData.getImageData().describe());
        }
        if (pictureData.getLottieData() != null && lottieAnimationView != null) {
            CompareHelper.setStringTag(lottieAnimationView, IdRes.id_component_data, pictureData.getLottieData().describe());
        }
    }

    /**
     * Shorthand that resolves color names against the day theme, because isNight is false.
     */
    public static int parseColor(String color, Context themeContext) {
        return parseColorWithContext(color, themeContext, false);
    }

    /**
     * 解析颜色，支持 #、rgb/rgba 以及资源中的颜色名.
     */
    public static int parseColorWithContext(String colorStr, Context themeContext, boolean isNight) {
        // 0 is the result for empty, unparsable or unsupported input, and it is also a legal fully
        // transparent color, so a caller cannot tell the two cases apart from the return value.
        int parseColor = 0;
        try {
            // The input is dispatched on its prefix. "#" strings go to Color.parseColor. Strings
            // starting with "rgb", which includes "rgba", are split by hand. Anything else is
            // treated as a theme attribute or resource name.
            if (!TextUtils.isEmpty(colorStr)) {
                if (colorStr.startsWith("#")) {
                    parseColor = Color.parseColor(colorStr);
                } else if (colorStr.startsWith("rgb")) {
                    // Takes the text between the first "(" and the first ")" and splits it on
                    // commas. Counts other than 3 or 4 leave the result at 0 without an error.
                    String subStr = colorStr.substring(colorStr.indexOf("(") + 1, colorStr.indexOf(")"));
                    String[] rgb = subStr.split(",");
                    if (rgb.length == 3) {
                        int red = Integer.parseInt(rgb[0].trim());
                        int green = Integer.parseInt(rgb[1].trim());
                        int blue = Integer.parseInt(rgb[2].trim());
                        parseColor = Color.rgb(red, green, blue);
                    } else if (rgb.length == 4) {
                        int red = Integer.parseInt(rgb[0].trim());
                        int green = Integer.parseInt(rgb[1].trim());
                        int blue = Integer.parseInt(rgb[2].trim());
                        float alpha = Float.parseFloat(rgb[3].trim());
                        // Alpha arrives as a 0..1 fraction and is rounded to 0..255. For
                        // "rgba(255, 0, 0, 0.5)" this gives 0.5 * 255 + 0.5 = 128, so the result
                        // is argb(128, 255, 0, 0).
                        int colorAlpha = (int) (alpha * 255.0F + 0.5F);
                        parseColor = Color.argb(colorAlpha, red, green, blue);
                    }
                } else if (!TextUtils.isEmpty(colorStr)) {
                    // Without a theme context, the application context is found by reflection. If
                    // that also fails, the name cannot be resolved and 0 is returned.
                    Context ctx = themeContext;
                    if (ctx == null) {
                        Application currentApp = getCurrentApplication();
                        ctx = currentApp != null ? currentApp.getApplicationContext() : null;
                    }
                    if (ctx == null) {
                        Logger2.error("Utils", "getColor error themeContext is null " + colorStr);
                        return 0;
                    }
                    // A context that ContextUtil does not recognize as already themed is wrapped
                    // in a dark or main style, looked up by name in the fixed package. This makes
                    // theme attributes resolve according to isNight.
                    if (!ContextUtil.isCOUIThemeContext(ctx)) {
                        String resActiveThemeName = isNight ? "Theme.COUI.Dark" : "Theme.COUI.Main";
                        int themeResId = ctx.getResources().getIdentifier(resActiveThemeName, "style", "com.oplus.seedling.pluginapp");
                        ctx = new ContextThemeWrapper(ctx, themeResId);
                    }
                    // Overlays are applied to the context before the lookup, so attribute colors
                    // pick up the active overlay values.
                    COUIThemeOverlay.getInstance().applyThemeOverlays(ctx);
                    int color = getColorResource(ctx, colorStr);
                    Logger2.debugWithModule("Utils", () -> "colorName=" + colorStr + ", color=" + color, "Utils");
                    return color;
                }
            }
        } catch (Exception e) {
            // Color.parseColor throws IllegalArgumentException for bad hex. The rgb branch can
            // throw NumberFormatException or StringIndexOutOfBoundsException on malformed text.
            // All of these are caught before any assignment, so the result stays 0.
            Logger2.exception("Utils", "Unknown color = " + colorStr, e);
        }
        return parseColor;
    }

    /**
     * 1. 检查color 属性
     * 2. 检查color 资源
     */
    public static int getColorResource(Context context, String color) {
        // The name is first looked up as a theme attribute in the fixed package. Only when that
        // yields 0 is it looked up as a color resource, so an attribute that resolves to fully
        // transparent also falls through to the resource lookup.
        int colorResTemp = ContextUtil.getAttrColor(context, getResourceId(color, "attr", context));
        if (colorResTemp == 0) {
            try {
                colorResTemp = context.getResources().getColor(getResourceId(color, "color", context), context.getTheme());
                int finalColorResTemp = colorResTemp;
                Logger2.debug("Utils", () -> "color_name =  " + color + ", couiColor  = "
                    + finalColorResTemp + ", context = " + context);
            } catch (Resources.NotFoundException e) {
                // A name that is neither an attribute nor a color resource ends here, and the
                // method returns 0.
                Logger2.error("Utils", "get resource color exception " + e.getMessage());
            }
        }
        return colorResTemp;
    }

    /**
     * Asks ActivityThread.currentApplication by reflection first. If that throws or returns null,
     * it tries AppGlobals.getInitialApplication. Failures are only logged, so null is returned
     * when both routes fail.
     */
    public static Application getCurrentApplication() {
        Application application = null;
        try {
            Method currentApplication = Class.forName("android.app.ActivityThread").getDeclaredMethod("currentApplication");
            currentApplication.setAccessible(true);
            application = (Application) currentApplication.invoke(null);
            Application currentApp = application;
            Logger2.debugWithModule("Utils", () -> "curApp class1:" + currentApp, "Utils");
        } catch (Exception e) {
            Logger2.error("Utils", "e:" + e);
        }
        if (application != null) {
            return application;
        }
        try {
            Method initialApplication = Class.forName("android.app.AppGlobals").getDeclaredMethod("getInitialApplication");
            initialApplication.setAccessible(true);
            application = (Application) initialApplication.invoke(null);
            Application initialApp = application;
            Logger2.debug("Utils", () -> "curApp class2:" + initialApp);
        } catch (Exception e) {
            Logger2.error("Utils", "e:" + e);
        }
        return application;
    }

    /**
     * Resources.getIdentifier returns 0 when the name is not found in the given package, and
     * callers pass that 0 on as the resource id.
     */
    public static int getResourceId(String name, String defType, Context context) {
        return context.getResources().getIdentifier(name, defType, "com.oplus.seedling.pluginapp");
    }

    /**
     * 仅在深色主题下按深色主题解析组件颜色，否则返回 0
     *
     * @param cardEngine   cardEngine
     * @param contentColor color
     * @return int color
     */
    public static int parseColorForComponent(String contentColor, CardEngine cardEngine) {
        // cardEngine must not be null, because its night flag is read before anything else.
        if (cardEngine.isNightMode()) {
            return parseColorWithContext(contentColor, cardEngine.getContext(), true);
        }
        return 0;
    }

    /**
     * 新老旧值域兼容
     *
     * @param fullColor 颜色值
     */
    public static int resolveColor(String fullColor) {
        int color = DomainDrawables.background(fullColor);
        // DomainDrawables reports "not resolved" with Integer.MAX_VALUE. In that case the domain code
        // lookup is used instead.
        return color == Integer.MAX_VALUE ? VariantFactoryLoader.getInstance().getDomainCode(fullColor) : color;
    }

    /**
     * 新老旧值域兼容
     *
     * @param fullColor 颜色值
     */
    public static int resolveColorFallback(String fullColor) {
        int color = DomainDrawables.modelOverlay(fullColor);
        // Same as resolveColor, but goes through modelOverlay first.
        return color == Integer.MAX_VALUE ? VariantFactoryLoader.getInstance().getDomainCode(fullColor) : color;
    }

    /**
     * 将角度转换为渐变方向
     */
    public static GradientDrawable.Orientation angleToOrientation(int angle) {
        // Mirrors the angle around 90 degrees. 90 becomes 0 (LEFT_RIGHT), 0 becomes 90
        // (BOTTOM_TOP), and 180 becomes -90, which is then shifted to 270 (TOP_BOTTOM).
        angle = (90 - angle) % 360;
        // Java's % keeps the sign of the dividend, so a negative remainder is shifted here, and
        // any int input ends up in 0..359.
        if (angle < 0) {
            angle += 360;
        }
        // Rounds down to a multiple of 45. 350 becomes 315 (TL_BR) and 44 becomes 0, so each value
        // the arithmetic can produce lands on one of the eight cases.
        angle = angle - angle % 45;
        switch (angle) {
            case 0:
                return GradientDrawable.Orientation.LEFT_RIGHT;
            case 45:
                return GradientDrawable.Orientation.BL_TR;
            case 90:
                return GradientDrawable.Orientation.BOTTOM_TOP;
            case 135:
                return GradientDrawable.Orientation.BR_TL;
            case 180:
                return GradientDrawable.Orientation.RIGHT_LEFT;
            case 225:
                return GradientDrawable.Orientation.TR_BL;
            case 270:
                return GradientDrawable.Orientation.TOP_BOTTOM;
            case 315:
                return GradientDrawable.Orientation.TL_BR;
        }
        return GradientDrawable.Orientation.LEFT_RIGHT;
    }

    public static String parseGradientColor(String gradient) {
        // Both public parsers return the JSON text, or null when the input yields no usable color
        // or a number or argument error occurs while building it.
        return safeGet(() -> buildGradientJson(gradient), "gradient color");
    }

    public static String parseSolidColor(String textSolidColor) {
        return safeGet(() -> buildSolidJson(textSolidColor), "solid color");
    }

    /**
     * NumberFormatException is a subclass of IllegalArgumentException, so it must be caught first;
     * the reverse order would not compile. Keeping the two catches apart lets the log name which
     * kind of failure happened.
     */
    private static String safeGet(Supplier<String> supplier, String colorType) {
        try {
            return supplier.get();
        } catch (NumberFormatException e) {
            Logger2.error("Utils", "Invalid number format in " + colorType + ", " + e);
            return null;
        } catch (IllegalArgumentException e) {
            Logger2.error("Utils", "Invalid argument in " + colorType + ", " + e);
            return null;
        }
    }

    /**
     * Produces {"angle":…,"colors":[…]} from a gradient string. For example,
     * "linear-gradient(45deg, rgb(255,0,0), #0000FF)" yields angle 45 and colors
     * ["#FF0000","#0000FF"].
     */
    private static String buildGradientJson(String colorStr) {
        String angleStr = colorStr;
        // The angle stays 180 when no "deg" appears, when "deg" sits at index 0, or when no digit
        // directly precedes it.
        int angle = 180;
        int degIndex = colorStr.toLowerCase().indexOf("deg");
        if (degIndex > 0) {
            angleStr = colorStr.substring(0, degIndex).trim();
            int start = angleStr.length() - 1;
            // Walks back over the digits that end right before "deg", so "linear-gradient(45deg"
            // gives "45". A minus sign stops the walk, so "-30deg" reads as 30. The value is then
            // clamped to 0..360.
            while (start >= 0 && Character.isDigit(angleStr.charAt(start))) {
                start--;
            }
            start++;
            angleStr = angleStr.substring(start);
            if (!angleStr.isEmpty()) {
                try {
                    angle = Math.max(0, Math.min(360, Integer.parseInt(angleStr)));
                } catch (NumberFormatException ignored) {
                    angle = 180;
                }
            }
        }
        List<String> rawColors = splitColorTokens(colorStr);
        List<String> colors = new ArrayList<>();
        for (String color : rawColors) {
            String normalized = normalizeColor(color);
            // Only tokens that normalize to #RRGGBB or #AARRGGBB are kept. rgb/rgba tokens with
            // out-of-range numbers come back unconverted and are dropped here.
            if (normalized == null || normalized.isEmpty()
                || !normalized.startsWith("#") || (normalized.length() != 7 && normalized.length() != 9)) {
                continue;
            }
            colors.add(normalized);
        }
        if (colors.isEmpty()) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("angle", angle);
            jsonObject.put("colors", new JSONArray(colors));
            return jsonObject.toString();
        } catch (JSONException e) {
            // Wrapping the checked JSONException in IllegalArgumentException lets it escape the
            // Supplier, and safeGet then turns it into null.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * For example, "rgba(255,0,0,0.5)" normalizes to "#7FFF0000" and returns
     * {"colors":["#7FFF0000"]}. Unlike the gradient form, there is no angle key.
     */
    private static String buildSolidJson(String textSolidColor) {
        String normalized = normalizeColor(textSolidColor);
        if (normalized == null || !isHexColor(normalized)) {
            Logger2.warn("Utils", "invalid colorStr:" + textSolidColor);
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray colors = new JSONArray();
            colors.put(normalized);
            jsonObject.put("colors", colors);
            return jsonObject.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static boolean isSlidingAbilityEnabled(CardEngine cardEngine) {
        if (cardEngine == null) {
            return false;
        }

        // getHost() and getCardInfo() are dereferenced without checks, so only the engine itself
        // may be null.
        Map<String, Object> attributes = cardEngine.getHost().getCardInfo().extraInfo;
        if (attributes == null) {
            return false;
        }

        Object slidingAbility = attributes.get("setEnableSlidingAbility");
        // Only a real Boolean counts. A string "true", or any other type stored under the key, is
        // treated as disabled.
        if (!(slidingAbility instanceof Boolean)) {
            return false;
        }
        boolean isEnabled = Boolean.TRUE.equals(slidingAbility);

        Logger2.debug("Utils", () -> "mEnableSlidingAbility ==>" + isEnabled);
        return isEnabled;
    }

    public static GradientDrawable parseGradientDrawable(String gradient, Context themeContext, boolean isNight) {
        if (gradient == null) {
            return null;
        }
        String angleStr = "";
        // All whitespace is stripped first, so "linear-gradient( 90deg , #FFF, #000 )" parses like
        // the compact form. The greedy (.*) then takes everything up to the last closing
        // parenthesis as the argument list.
        String gradientCleaned = gradient.replaceAll("\\s+", "");
        Matcher matcher = Pattern.compile("^([0-9a-zA-Z-]+)\\((.*)\\)").matcher(gradientCleaned);
        if (!matcher.find()) {
            return null;
        }
        String gradientName = matcher.group(1);
        // Only the linear-gradient name is handled. Any other name falls through and returns null.
        if (gradientName != null && gradientName.equals("linear-gradient") && matcher.group(2) != null) {
            String[] splitArgs = matcher.group(2).split(",");
            if (splitArgs.length < 2) {
                return null;
            }
            // The first argument is always taken as the direction slot and never as a color.
            // Without "deg" in it, the orientation stays TOP_BOTTOM, and at least two colors must
            // still follow it.
            if (splitArgs[0] != null) {
                angleStr = splitArgs[0];
            }
            GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
            if (angleStr.contains("deg")) {
                // The number before "deg" may be fractional. It is truncated to an int, so
                // "45.9deg" maps like 45.
                orientation = angleToOrientation((int) Float.parseFloat(angleStr.substring(0, angleStr.indexOf("deg"))));
            }
            // Splitting on commas breaks rgb(...) calls apart. Arrays.toString rejoins the pieces
            // with ", " inside brackets, so "rgb(255,0,0)" becomes "rgb(255, 0, 0)" again and the
            // pattern below can match it whole. "#FF0000" and "#0000FF" match as separate word
            // tokens.
            String colorsValue = Arrays.toString(Arrays.copyOfRange(splitArgs, 1, splitArgs.length));
            // Each match is either an rgb/rgba call or an optional # followed by word characters,
            // with an optional trailing stop value. A match that fails to parse still adds the 0
            // that parseColorWithContext returns.
            Pattern colorPattern = Pattern.compile("(rgba|rgb)\\([0-9,.\\spx%]+\\)\\s?[0-9-+.\\spx%]*|[#]?\\w+\\s?[0-9-+.\\spx%]*");
            Matcher colorMatcher = colorPattern.matcher(colorsValue);
            List<Integer> colors = new ArrayList<>();
            while (colorMatcher.find()) {
                colors.add(parseColorWithContext(colorMatcher.group(), themeContext, isNight));
            }
            int size = colors.size();
            // Fewer than two parsed colors cannot form a gradient, so null is returned instead of
            // a drawable.
            if (size < 2) {
                return null;
            }
            int[] colorArray = new int[size];
            for (int i = 0; i < size; i++) {
                colorArray[i] = colors.get(i);
            }
            return new GradientDrawable(orientation, colorArray);
        }
        return null;
    }

    /**
     * 根据组件类型设置背景色，colorFlow 类型时添加流光视图。
     */
    public static void setBackgroundByType(View viewBackground, ColorFlowView colorFlowView,
                                           Component component, Context context, CardEngine cardEngine) {
        String type;
        int color = 0; // 存储解析出来的颜色值
        // 根据不同类型的组件获取到对应的 type 和 color
        if (component instanceof DivComponent) {
            DivComponent divComponent = (DivComponent) component;
            type = divComponent.getAnimationType();
            color = divComponent.getBgColor();
        } else if (component instanceof ExpandedComponent) {
            ExpandedComponent expandedComponent = (ExpandedComponent) component;
            type = expandedComponent.animationType;
            color = ViewStyleUtils.parseColorWithContext(expandedComponent.bgColor, context, cardEngine.isNightMode());
        } else {
            type = "none";
        }
        if (type.equals("colorFlow")) {
            // Read from the card data with 0 passed as the second argument. It decides how much
            // background is drawn under or instead of the flow.
            int entranceDrawBackground = ExtraInfoKt.getEntranceDrawBackground(cardEngine.getCardData(), 0);
            int finalColor = color;
            Logger2.info("Utils", () -> "setBgColorOrFlow colorFlow = "
                    + Integer.toHexString(finalColor) + " isAGradeAnimation " + GallaVel.isAGradeAnimation
                    + " entranceDrawBackground" + entranceDrawBackground);
            // Without A-grade animation or a flow view, the plain color is drawn only when the
            // level is at most hiddenLevelThreshold. Level 3 returns with the background left as
            // it was, while level 2 paints the color.
            if (!GallaVel.isAGradeAnimation || colorFlowView == null) {
                if (entranceDrawBackground > hiddenLevelThreshold) {
                    return;
                }
                viewBackground.setBackgroundColor(color);
                return;
            }
            // When the flow view is used, a level at or below the threshold gets a black base
            // under it. Higher levels keep whatever background the view already had.
            if (entranceDrawBackground <= hiddenLevelThreshold) {
                viewBackground.setBackgroundColor(Color.BLACK);
            }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            );
            // The flow view fills the parent and gets the component color before startFlow.
            // viewBackground must be a FrameLayout for the addView cast, and the flow view is
            // added after any existing children.
            layoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            colorFlowView.setLayoutParams(layoutParams);
            colorFlowView.setColor(color);
            colorFlowView.startFlow();
            ((FrameLayout) viewBackground).addView(colorFlowView);
        } else {
            int finalColor = color;
            Logger2.info("Utils", () -> "setBgColorOrFlow no colorFlow, setBackgroundColor="
                    + Integer.toHexString(finalColor));
            viewBackground.setBackgroundColor(color);
        }
    }

    /**
     * Returns -1 for null or non-numeric text, since Integer.parseInt throws NumberFormatException
     * for both. A real "-1" input therefore looks the same as a failure.
     */
    public static int parseIntSafe(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            Logger2.debug("Utils", () -> "getInt -> error data for integer: " + value);
            return -1;
        }
    }

    /**
     * Malformed JSON is rethrown unchecked, so callers get a RuntimeException rather than null.
     */
    public static JSONArray parseJsonArray(String jsonStr) {
        try {
            return new JSONArray(jsonStr);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The bind methods store one of these names as a string tag under TAG_BACKGROUND_TYPE.
     * bindImageBackground reads it back to decide whether the existing image child can be reused.
     */
    public enum BackgroundType {
        NONE, VIDEO, IMAGE, COLOR
    }

    /**
     * 获取绘制宽度最大的数字
     *
     * @param textView     文本组件
     * @param isNeedConvert 是否需要符号转换
     * @return  最大字符
     */
    public static String findWidestDigit(TextView textView, boolean isNeedConvert) {
        // With the "0" pattern, DecimalFormat writes each digit with the default locale's digit
        // symbols, so the converted path measures localized digits.
        DecimalFormat df = new DecimalFormat("0");
        Logger2.debug("Utils", ()->"getMaxWidthNum =" + isNeedConvert);
        float widestWidth = 0;
        int widestDigit = 0;
        for (int i = 0; i <= 9; i++) {
            float width;
            if (isNeedConvert) {
                width = textView.getPaint().measureText(df.format(i));
            } else {
                width = textView.getPaint().measureText(String.valueOf(i));
            }
            // The first digit is always taken because widestWidth starts at 0. Later digits
            // replace it only when strictly wider, so ties keep the smaller digit.
            if (widestWidth == 0 || width > widestWidth) {
                widestWidth = width;
                widestDigit = i;
            }
        }
        int finalWidestDigit = widestDigit;
        Logger2.debug("Utils", ()->"num=" + finalWidestDigit + "length=" + df.format(finalWidestDigit) + ",isNeedConvert=" + isNeedConvert);
        // If "8" measures widest, the result is "8", or that locale's form of eight when
        // conversion is requested.
        if (!isNeedConvert) {
            return String.valueOf(widestDigit);
        }
        return df.format(widestDigit);
    }

    /**
     * baseComponent must not be null, and its type string must match its class for the casts. A
     * new PictureData is created only when none is passed, and unknown types return it with no
     * slot set.
     */
    public static PictureData bindComponentType(PictureData pictureInfo, Component baseComponent) {
        if (baseComponent.getType() == null) {
            Logger2.error("Utils", "UNEXPECTED: component.type == null");
            return null;
        }
        PictureData pictureData = pictureInfo != null ? pictureInfo : new PictureData();
        switch (baseComponent.getType()) {
            case "widget":
                pictureData.setWidgetData((WidgetComponent)baseComponent);
                break;
            case "image":
                pictureData.setImageData((ImageComponent)baseComponent);
                break;
            case "lottie":
                pictureData.setLottieData((LottieComponent)baseComponent);
                break;
            default:
                break;
        }
        return pictureData;
    }

    /**
     * These small builders are passed as method references where Logger2 takes a message supplier.
     */
    private static String buildBuilderNoneLog() {
        return "getTimeMaxWidth: Not the normal time format";
    }

    private static String buildTextSpanLog() {
        return "getTextSpan: Type is not text!";
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel. 10dp at density
     * 2.75 gives 27.5 + 0.5 = 28px.
     */
    public static int dpToPx(Context context, float dp) {
        return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Sets the view's layout width and height, for a view that already has layout params. */
    public static void setViewSize(android.view.View view, int width, int height) {
        android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * The 0.5 is added but nothing is truncated, so 10dp at density 2.75 returns 28.0.
     */
    public static float dpToPxFloat(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density + 0.5f;
    }

    /**
     * Same rounding as dpToPx with an extra multiplier. 10dp at density 2 and scale 1.5 gives 30 +
     * 0.5, which casts to 30.
     */
    public static int dpToPxScaled(Context context, float dp, float scale) {
        return (int)(dp * context.getResources().getDisplayMetrics().density * scale + 0.5f);
    }

    /**
     * Inverse of dpToPx with the same rounding. 28px at density 2.75 gives about 10.18 + 0.5,
     * which casts to 10.
     */
    public static int pxToDp(Context context, float px) {
        return (int)(px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Appends one " Node" entry per view into the shared builder, depth first, and recurses only
     * through ViewGroups. NumberFlipView is tested before TextView, so a view matching both
     * reports its display content.
     */
    public static void dumpViewTree(View view, StringBuilder builder) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            builder.append(" Node: [ViewGroup]");
            builder.append(group);
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof ViewGroup) {
                    dumpViewTree(child, builder);
                } else if (child instanceof NumberFlipView) {
                    NumberFlipView flipView = (NumberFlipView) child;
                    builder.append(" Node: [NumberFlipView]");
                    builder.append(flipView);
                    builder.append("-");
                    builder.append(flipView.getDisplayContent());
                } else if (child instanceof TextView) {
                    TextView textView = (TextView) child;
                    builder.append(" Node: [TextView]");
                    builder.append(textView);
                    builder.append("-");
                    builder.append(textView.getText());
                } else if (child instanceof ImageView) {
                    ImageView imageView = (ImageView) child;
                    builder.append(" Node: [ImageView]");
                    builder.append(imageView);
                    builder.append("-");
                    builder.append(imageView.getDrawable());
                } else {
                    builder.append(" Node: [View]");
                    builder.append(child);
                }
            }
        } else if (view instanceof NumberFlipView) {
            NumberFlipView flipView = (NumberFlipView) view;
            builder.append(" Node: [NumberFlipView]");
            builder.append(flipView);
            builder.append("-");
            builder.append(flipView.getDisplayContent());
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            builder.append(" Node: [TextView]");
            builder.append(textView);
            builder.append("-");
            builder.append(textView.getText());
        } else if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            builder.append(" Node: [ImageView]");
            builder.append(imageView);
            builder.append("-");
            builder.append(imageView.getDrawable());
        } else {
            builder.append(" Node [View]");
            builder.append(view);
        }
    }

    /**
     *
     * @param textView    文本组件
     * @param formatText  时间文本
     * @return 文本在指定字号下的长度
     */
    public static float measureTextWidth(TextView textView, String formatText) {
        String[] split;
        float width;
        String joinedPart;
        String num;
        // Replaces every character of the time text with the widest digit, keeps the separators,
        // and measures the result, so the width does not change as digits tick. "12:05" becomes
        // "88:88" when 8 is widest. Text with no separator gives 0.
        if (formatText.contains(":")) {
            split = formatText.split(":");
            // Localized digits are requested when the part before the separator is not all ASCII
            // digits. An empty first part counts as all digits, because the pattern allows zero
            // characters.
            num = findWidestDigit(textView, !split[0].matches("^[0-9]*$"));
            joinedPart = joinColorTokens(split, num, ":");
            width = textView.getPaint().measureText(joinedPart);
        } else if (formatText.contains(".")) {
            split = formatText.split("\\.");
            num = findWidestDigit(textView, !split[0].matches("^[0-9]*$"));
            joinedPart = joinColorTokens(split, num, ".");
            width = textView.getPaint().measureText(joinedPart);
        } else {
            Logger2.debug("Utils", ViewStyleUtils::buildBuilderNoneLog);
            width = 0;
        }
        return width;
    }

    private static String buildParseColorLog(String color, String parsedColor) {
        return "parseColor, " + "src color:" + color + ", dst color:" + parsedColor;
    }

    private static String buildTimesLog(String[] times, int i) {
        return "times =" + times[i];
    }

    private static String buildBuilderLog(StringBuilder builder) {
        return "string =" + builder;
    }

    /**
     * Emits number once per character of each part, plus the separator after every part but the
     * last. ["1", "30"] with "8" and ":" gives "8:88". An empty part adds nothing, not even its
     * separator.
     */
    private static String joinColorTokens(String[] array, String number, String replacement) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            int index = i;
            Logger2.debug("Utils", () -> buildTimesLog(array, index));
            for (int j = 0; j < array[i].length(); j++) {
                builder.append(number);
                if (j == array[i].length() - 1 &&  i != array.length - 1) {
                    builder.append(replacement);
                }
            }
        }
        Logger2.debug("Utils", () -> buildBuilderLog(builder));
        return builder.toString();
    }

    /**
     * Scans left to right and collects #AARRGGBB or #RRGGBB runs and balanced rgb(...) or
     * rgba(...) calls, ignoring case. Everything else, such as the gradient name or "45deg", is
     * skipped one character at a time.
     */
    private static List<String> splitColorTokens(String colorStr) {
        List<String> tokens = new ArrayList<>();
        for (int i = 0; i < colorStr.length(); i++) {
            char current = colorStr.charAt(i);
            if (current == '#') {
                // The 8-digit form is tried before the 6-digit one, so "#80FF0000" is kept whole
                // instead of being cut to "#80FF00". "#FF0000," fails the 8-digit test on the
                // comma and then passes as 6 digits.
                int length = 1 + 8;
                if (i + length <= colorStr.length()) {
                    boolean allHex = true;
                    for (int j = i + 1; j < i + length; j++) {
                        if (!isHexDigit(colorStr.charAt(j))) {
                            allHex = false;
                            break;
                        }
                    }
                    if (allHex) {
                        tokens.add(colorStr.substring(i, i + length));
                        // Moves the index to the token's last character; the loop increment then
                        // steps past it.
                        i += length - 1;
                        continue;
                    }
                }
                length = 1 + 6;
                if (i + length <= colorStr.length()) {
                    boolean allHex = true;
                    for (int j = i + 1; j < i + length; j++) {
                        if (!isHexDigit(colorStr.charAt(j))) {
                            allHex = false;
                            break;
                        }
                    }
                    if (allHex) {
                        tokens.add(colorStr.substring(i, i + length));
                        i += length - 1;
                        continue;
                    }
                }
            } else if (colorStr.regionMatches(true, i, "rgba(", 0, 5)) {
                // i + 4 is the "(" of "rgba(" and i + 3 is that of "rgb(". An unclosed call adds
                // nothing, and scanning resumes at the next character.
                int end = findClosingParen(colorStr, i + 4);
                if (end >= 0) {
                    tokens.add(colorStr.substring(i, end + 1));
                    i = end;
                }
            } else if (colorStr.regionMatches(true, i, "rgb(", 0, 4)) {
                int end = findClosingParen(colorStr, i + 3);
                if (end >= 0) {
                    tokens.add(colorStr.substring(i, end + 1));
                    i = end;
                }
            }
        }
        return tokens;
    }

    /**
     * Returns the index of the ")" that matches the "(" at openParenIndex, counting nested pairs.
     * It returns -1 if that index is not "(" or the text ends before the depth returns to 0.
     */
    private static int findClosingParen(String text, int openParenIndex) {
        if (openParenIndex >= text.length() || text.charAt(openParenIndex) != '(') {
            return -1;
        }
        int depth = 1;
        for (int i = openParenIndex + 1; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
                if (depth == 0) {
                    return i;
                }
            }
        }
        return -1;
    }

    private static boolean isHexDigit(char c) {
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
    }

    /**
     * Input containing "gradient" goes to the gradient JSON form and everything else to the solid
     * form. color must not be null, and the result is null when no valid color was found.
     */
    public static String parseBackgroundColor(String color) {
        String colorStr;
        if (color.contains("gradient")) {
            colorStr = parseGradientColor(color);
        } else {
            colorStr = parseSolidColor(color);
        }
        Logger2.debug("Utils", () -> buildParseColorLog(color, colorStr));
        return colorStr;
    }

    /**
     * Log message builders for the bind methods. They take the component so its level or
     * background fields appear in the message.
     */
    private static String describeDivValueUnchanged(DivComponent divComponent) {
        return "divComponent value not change --> level: " + divComponent.getLevel();
    }

    private static String describeExpandedUnchanged(StyledComponent2 divComponent) {
        return "divComponent value not change --> level: " + divComponent.getLevel();
    }

    private static String describeExpandedBgColor(StyledComponent2 divComponent, boolean bgColorDisabled) {
        return "setExpandedComponentBackgroundData bgColor= " + divComponent.bgColor + ", isDisabled " + bgColorDisabled;
    }

    private static String describeExpandedBackground(StyledComponent2 divComponent, CardEngine cardEngine) {
        return "setExpandedComponentBackgroundData: bgImage=" + divComponent.bgImage + ", loopPlay=" + divComponent.loopPlay
                + ", canStartAnimation=" + cardEngine.getHost().getCanStartAnimation();
    }

    private static String describeContentBgDisabled() {
        return "setExpandedComponentBackgroundData, contentBgColor is disabled";
    }

    private static String describeBgDataUnchanged(DivComponent divComponent2) {
        return "setDivComponentBackgroundData value not change --> level: " + divComponent2.getLevel();
    }

    /**
     * Accepts an optional leading minus, digits, and an optional dot with optional trailing
     * digits. "-12", "3." and "0.25" match, while "+1", ".5" and "1e3" do not.
     */
    public static boolean isNumeric(String input) {
        Pattern pattern = Pattern.compile("^(\\-)?\\d+(\\.\\d*)?$");
        return pattern.matcher(input).matches();
    }

    public static boolean isDefaultFont(Context context) {
        if (context == null) {
            return false;
        }
        // An unset or empty system font value, or the one fixed package name, counts as the
        // default font. A null context is reported as not default.
        String currentSystemFont = Settings.System.getString(context.getContentResolver(), "current_typeface");
        Logger2.debug("Utils", () -> "Current system font, " + currentSystemFont);
        return TextUtils.isEmpty(currentSystemFont) || "com.monotype.android.font.system.default.font".equals(currentSystemFont);
    }

    public static String normalizeKey(String seedTag) {
        String zbcMatchType = null;
        // "12:abc" becomes "12:", while "-1:template" and "-2:swiper" stay whole. "card*" becomes
        // "card", but "*" alone stays "*". Null or empty input returns null. The colon rule is
        // checked first, so "a:b*" gives "a:".
        if (!TextUtils.isEmpty(seedTag)) {
            if (seedTag.contains(":")
                && !TextUtils.equals(seedTag, "-1:template")
                && !TextUtils.equals(seedTag, "-2:swiper")) {
                // 只保留冒号及其之前的部分
                zbcMatchType = seedTag.substring(0, seedTag.indexOf(":") + 1);
            } else if (seedTag.endsWith("*") && seedTag.length() > 1) {
                zbcMatchType = seedTag.substring(0, seedTag.length() - 1);
            } else {
                zbcMatchType = seedTag;
            }
        }
        return zbcMatchType;
    }

    private static boolean isOs16OrAbove() {
        return OplusBuild.VERSION.SDK_VERSION >= 38;
    }

    /**
     * null, an empty List and a blank String count as empty. Every other type, including empty
     * maps or arrays, is non-empty.
     */
    public static boolean isEmptyObject(Object object) {
        if (object == null) {
            Logger2.warn("Utils", "isEmptyObject: Object is empty");
            return true;
        }
        if (object instanceof List) {
            return ((List<?>) object).size() == 0;
        }
        if (object instanceof String) {
            return ((String) object).trim().equals("");
        }
        return false;
    }

    public static GradientDrawable createRoundedBackground(Context context, int radiusDp, int bgColor) {
        int radiusPx = dpToPx(context, radiusDp);
        // GradientDrawable takes eight radii, an x and y pair for each corner, so one pixel value
        // gives all four corners the same circular radius.
        float[] radii = {radiusPx, radiusPx, radiusPx, radiusPx, radiusPx, radiusPx, radiusPx, radiusPx};
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setColor(bgColor);
        bg.setCornerRadii(radii);
        return bg;
    }

    public static void setRoundedOutline(Context context, View view, float radiusDp) {
        // The radius is recomputed from dp on each getOutline call, and the rect uses the view's
        // current size, so the rounding follows later resizes.
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int radiusPx = dpToPx(context, radiusDp);
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radiusPx);
            }
        });
        // Without clipToOutline, the outline would only shape shadows; enabling it also clips the
        // view's drawing to the rounded rect.
        view.setClipToOutline(true);
    }

    /**
     * Requires equal length and allows differences only where both strings hold a digit. "12:30"
     * vs "12:45" is true, "12:30" vs "12.30" is false, and identical strings are true.
     * Character.isDigit also accepts non-ASCII digits.
     */
    public static boolean isOnlyDigitsChanged(String str1, String str2) {
        if (TextUtils.isEmpty(str1) || TextUtils.isEmpty(str2)) {
            Logger2.warn("Utils", "isOnlyNumberUpdate: String is empty");
            return false;
        }
        if (str1.length() != str2.length()) {
            Logger2.warn("Utils", "isOnlyNumberUpdate: String is not same length");
            return false;
        }

        for (int i = 0; i < str1.length(); i++) {
            if (str1.charAt(i) != str2.charAt(i)) {
                if (!Character.isDigit(str1.charAt(i)) || !Character.isDigit(str2.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Leading zeros are allowed, so "0" and "007" pass, while "-1" and "1.0" do not.
     */
    public static boolean isNonNegativeInteger(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        Pattern pattern = Pattern.compile("^[0-9]\\d*$");
        return pattern.matcher(str).matches();
    }

    /**
     * The first digit must be 1 to 9, so "10" passes while "0" and "01" fail.
     */
    public static boolean isPositiveIntegerNoZero(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        Pattern pattern = Pattern.compile("^[1-9]\\d*$");
        return pattern.matcher(str).matches();
    }

    /**
     * Each link of the chain is null-checked, so a null context or missing configuration yields
     * false instead of throwing.
     */
    public static boolean isRtl(Context context) {
        return context != null && context.getResources() != null && context.getResources().getConfiguration() != null
                && context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * A null image view aborts without touching any view, while a null component hides the whole
     * background. The unchanged-data check is skipped in template animation edit mode, so every
     * edit rebuilds.
     */
    public static void bindDivBackground(View viewAllBackground, ImageView viewBackgroundImage, ColorFlowView colorFlowView,
                                         DivComponent divComponent, boolean isTemplateAnimationEditMode, Context context, CardEngine cardEngine) {
        if (viewBackgroundImage == null) {
            Logger2.error("Utils", "UNEXPECTED: viewBackgroundImage is null");
            return;
        }
        if (divComponent == null) {
            viewAllBackground.setVisibility(View.GONE);
            Logger2.error("Utils", "UNEXPECTED: divComponent is null");
            return;
        }
        if (!isTemplateAnimationEditMode && CompareHelper.isDataUnchanged(viewAllBackground, divComponent, cardEngine)) {
            Logger2.debug("Utils", () -> describeBgDataUnchanged(divComponent));
            return;
        }
        // The new description tag is written before rebuilding, so the next call's isDataUnchanged
        // compares against this data. Children are then cleared, so viewAllBackground must be a
        // ViewGroup.
        CompareHelper.setStringTag(viewAllBackground, IdRes.id_component_data, divComponent.describe());
        viewAllBackground.setVisibility(View.VISIBLE);
        ViewGroup frameLayout = (ViewGroup) viewAllBackground;
        frameLayout.removeAllViews();

        // An image wins over colors. A zero color with no gradient hides the view and tags it
        // NONE. A gradient drawable is set directly. A nonzero plain color goes through
        // setBackgroundByType.
        if (!TextUtils.isEmpty(divComponent.getBgImage())) {
            ViewDataUtils.setBackgroundImage(context, cardEngine, viewBackgroundImage, divComponent);
            frameLayout.addView(viewBackgroundImage);
            // With an image shown, the component color or flow is applied as well only when
            // A-grade animation is on.
            if (GallaVel.isAGradeAnimation) {
                setBackgroundByType(viewAllBackground, colorFlowView, divComponent, context, cardEngine);
            }
        } else if (divComponent.getBgColor() == 0 && divComponent.getBgGradientDrawable() == null) {
            CompareHelper.setStringTag(viewAllBackground, IdRes.TAG_BACKGROUND_TYPE, BackgroundType.NONE.name());
            viewAllBackground.setVisibility(View.GONE);
        } else if (divComponent.getBgGradientDrawable() != null) {
            viewAllBackground.setBackground(divComponent.getBgGradientDrawable());
        } else {
            ViewStyleUtils.setBackgroundByType(viewAllBackground, colorFlowView, divComponent, context, cardEngine);
        }
    }

    /**
     * Uses the same guard order as bindDivBackground, but this component holds a raw image string
     * and color string instead of parsed values.
     */
    public static void bindExpandedBackground(View viewAllBackground, ImageView viewBackgroundImage, ColorFlowView colorFlowView,
                                              StyledComponent2 divComponent, boolean isTemplateAnimationEditMode, Context context, CardEngine cardEngine) {
        if (viewBackgroundImage == null) {
            Logger2.error("Utils", "UNEXPECTED: viewBackgroundImage is null");
            return;
        }
        if (divComponent == null) {
            viewAllBackground.setVisibility(View.GONE);
            Logger2.error("Utils", "UNEXPECTED: divComponent is null");
            return;
        }
        if (!isTemplateAnimationEditMode && CompareHelper.isDataUnchanged(viewAllBackground, divComponent, cardEngine)) {
            Logger2.debug("Utils", () -> describeExpandedUnchanged(divComponent));
            return;
        }
        CompareHelper.setStringTag(viewAllBackground, IdRes.id_component_data, divComponent.describe());
        viewAllBackground.setVisibility(View.VISIBLE);
        ViewGroup frameLayout = (ViewGroup) viewAllBackground;
        frameLayout.removeAllViews();

        if (!TextUtils.isEmpty(divComponent.bgImage)) {
            Logger2.debug("Utils", () -> describeExpandedBackground(divComponent, cardEngine));
            // The image loads asynchronously through the engine's loader. The image view is added
            // right away and receives its drawable only in the success callback, and a failure is
            // only logged.
            cardEngine.getImageLoader().loadImage(
                    null, divComponent.bgImage, 0, 0,
                    (imagePkgName, drawable) -> {
                        viewBackgroundImage.setImageDrawable(drawable);
                        // Animated images loop with repeat count Integer.MAX_VALUE when loopPlay
                        // is set, and play once with 0 otherwise. They start only when the host
                        // currently allows animation.
                        if (drawable instanceof AnimatedImageDrawable) {
                            AnimatedImageDrawable animatedImageDrawable = (AnimatedImageDrawable) drawable;
                            if (divComponent.loopPlay) {
                                animatedImageDrawable.setRepeatCount(Integer.MAX_VALUE);
                            } else {
                                animatedImageDrawable.setRepeatCount(0);
                            }
                            if (cardEngine.getHost().getCanStartAnimation()) {
                                animatedImageDrawable.start();
                            } else {
                                animatedImageDrawable.stop();
                            }
                        }
                        // The loader's callbacks are Kotlin functions, so each lambda must return
                        // kotlin.Unit.INSTANCE.
                        return kotlin.Unit.INSTANCE;
                    },
                error -> {
                    Logger2.warn("Utils", "ImageLoader load fail: " + divComponent.bgImage);
                    return kotlin.Unit.INSTANCE;
                });
            frameLayout.addView(viewBackgroundImage);
            if (GallaVel.isAGradeAnimation) {
                setBackgroundByType(viewAllBackground, colorFlowView, divComponent, context, cardEngine);
            }
        } else if (!TextUtils.isEmpty(divComponent.bgColor)) {
            // When the card data disables content background color, the method returns with the
            // view visible and its children already cleared, and no color is applied.
            boolean isBgColorDisabled = ExtraInfoKt.isDisableContentBgColor(cardEngine.getCardData());
            Logger2.info("Utils", () -> describeExpandedBgColor(divComponent, isBgColorDisabled));
            if (isBgColorDisabled) {
                Logger2.info("Utils", () -> describeContentBgDisabled());
                return;
            }
            // A gradient string becomes a GradientDrawable. If it cannot be parsed, null is set,
            // which clears the previous background.
            if (divComponent.bgColor.contains("gradient")) {
                viewAllBackground.setBackground(parseGradientDrawable(divComponent.bgColor, context, cardEngine.isNightMode()));
            } else {
                setBackgroundByType(viewAllBackground, colorFlowView, divComponent, context, cardEngine);
            }
        } else {
            viewAllBackground.setVisibility(View.GONE);
        }
    }

    /**
     * viewBackgroundImage may be null only when the component has a nonzero color.
     * viewBackgroundListener is read only in the branch that hides the background.
     */
    public static void bindImageBackground(View viewAllBackground, ImageView viewBackgroundImage, ColorFlowView colorFlowView,
                                           View viewBackgroundListener, DivComponent divComponent, boolean isTemplateAnimationEditMode, Context context,
                                           CardEngine cardEngine, View viewSolidColor) {
        if (divComponent == null) {
            viewAllBackground.setVisibility(View.GONE);
            Logger2.error("Utils", "UNEXPECTED: divComponent is null");
            return;
        }
        if (viewBackgroundImage == null && divComponent.getBgColor() == 0) {
            Logger2.error("Utils", "UNEXPECTED: viewBackgroundImage is null and no bg color!");
            return;
        }
        if (!isTemplateAnimationEditMode && CompareHelper.isDataUnchanged(viewAllBackground, divComponent, cardEngine)) {
            Logger2.debug("Utils", () -> describeDivValueUnchanged(divComponent));
            return;
        }
        CompareHelper.setStringTag(viewAllBackground, IdRes.id_component_data, divComponent.describe());
        viewAllBackground.setVisibility(View.VISIBLE);

        // Children are kept when both the previous and the new type are IMAGE, so the existing
        // image view is reused instead of re-added.
        if (TextUtils.isEmpty(divComponent.getBgImage())
                || !Objects.equals(BackgroundType.IMAGE.name(), CompareHelper.getStringTag(viewAllBackground, IdRes.TAG_BACKGROUND_TYPE))) {
            ((ViewGroup) viewAllBackground).removeAllViews();
        }
        if (!TextUtils.isEmpty(divComponent.getBgImage())) {
            CompareHelper.setStringTag(viewAllBackground, IdRes.TAG_BACKGROUND_TYPE, BackgroundType.IMAGE.name());
            ViewDataUtils.setBackgroundImage(context, cardEngine, viewBackgroundImage, divComponent);
            ViewGroup frameLayout = (ViewGroup) viewAllBackground;
            // A cleared parent gets the image view as its only child. When the image view was
            // kept, any children after index 0, such as one added by setBackgroundByType on an
            // earlier call, are removed before the flow is applied again.
            if (frameLayout.getChildCount() == 0) {
                frameLayout.addView(viewBackgroundImage);
            }
            if (frameLayout.getChildCount() > 1) {
                frameLayout.removeViews(1, frameLayout.getChildCount() - 1);
            }
            if (GallaVel.isAGradeAnimation) {
                setBackgroundByType(viewAllBackground, colorFlowView, divComponent, context, cardEngine);
            }
            // viewSolidColor is cleared in each branch that draws something, so that layer does
            // not show beneath the image, gradient or color set here.
            if (viewSolidColor != null) {
                viewSolidColor.setBackground(null);
            }
        } else if (divComponent.getBgGradientDrawable() != null) {
            CompareHelper.setStringTag(viewAllBackground, IdRes.TAG_BACKGROUND_TYPE, BackgroundType.COLOR.name());
            viewAllBackground.setBackground(divComponent.getBgGradientDrawable());
            if (viewSolidColor != null) {
                viewSolidColor.setBackground(null);
            }
        } else if (divComponent.getBgColor() != 0) {
            CompareHelper.setStringTag(viewAllBackground, IdRes.TAG_BACKGROUND_TYPE, BackgroundType.COLOR.name());
            setBackgroundByType(viewAllBackground, colorFlowView, divComponent, context, cardEngine);
            if (viewSolidColor != null) {
                viewSolidColor.setBackground(null);
            }
        } else {
            CompareHelper.setStringTag(viewAllBackground, IdRes.TAG_BACKGROUND_TYPE, BackgroundType.NONE.name());
            viewAllBackground.setVisibility(View.GONE);
            // With nothing to draw, a layout change listener stored as the tag of
            // viewBackgroundListener is detached and the tag cleared, so it stops firing for a
            // hidden background.
            if (viewBackgroundListener.getTag() instanceof View.OnLayoutChangeListener) {
                viewBackgroundListener.removeOnLayoutChangeListener(((View.OnLayoutChangeListener) viewBackgroundListener.getTag()));
                viewBackgroundListener.setTag(null);
            }
        }
    }

    /**
     * Unlike the linear parser, every argument is a color, with no direction slot. Colors resolve
     * against the day theme through parseColor, and 2 to 7 are accepted. "sweep-gradient(#FF0000,
     * #00FF00, #0000FF)" gives three ints, while eight colors return null.
     */
    public static List<Integer> parseSweepGradientColors(String gradient, Context themeContext) {
        if (gradient == null) {
            return null;
        }
        String gradientCleaned = gradient.replaceAll("\\s+", "");
        String regex = "^([0-9a-zA-Z-]+)\\((.*)\\)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(gradientCleaned);
        if (!matcher.find()) {
            return null;
        }
        String gradientName = matcher.group(1);
        if (matcher.group(1) != null && gradientName.equals("sweep-gradient") && matcher.group(2) != null) {
            String args = matcher.group(2);
            String[] splitArgs = args.split(",");
            if (splitArgs.length < 2) {
                return null;
            }
            // Same rejoining as in parseGradientDrawable: the comma split breaks rgb(...) calls,
            // and Arrays.toString puts them back together with ", " so the color pattern can match
            // them whole.
            String colorsValue = Arrays.toString(Arrays.copyOfRange(splitArgs, 0, splitArgs.length));
            Pattern colorPattern = Pattern.compile("(rgba|rgb)\\([0-9,.\\spx%]+\\)\\s?[0-9-+.\\spx%]*|[#]?\\w+\\s?[0-9-+.\\spx%]*");
            Matcher colorMatcher = colorPattern.matcher(colorsValue);
            List<Integer> colors = new ArrayList<>();
            while (colorMatcher.find()) {
                colors.add(parseColor(colorMatcher.group(), themeContext));
            }
            int size = colors.size();
            if (size < 2 || size > 7) {
                return null;
            }
            // Copies all accepted colors, in order, into a new list of the same size.
            List<Integer> pickedColors = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                pickedColors.add(colors.get(i));
            }
            return pickedColors;
        }
        return null;
    }

    /**
     * Every overload ends in the five-argument form. Those without an engine never create
     * clickable spans, and those without a TextView compute no width.
     */
    public static TextComponent buildTextSpan(Component baseComponent, String name) {
        return buildTextSpan(null, baseComponent, name, null);
    }

    public static TextComponent buildTextSpan(TextComponent textComponent, Component baseComponent, String name) {
        return buildTextSpan(textComponent, baseComponent, name, null);
    }

    public static TextComponent buildTextSpan(TextComponent textComponent, Component baseComponent, String name, TextView textView) {
        return buildTextSpan(null, textComponent, baseComponent, name, textView);
    }

    public static TextComponent buildTextSpan(CardEngine engine, Component baseComponent, String name) {
        return buildTextSpan(engine, null, baseComponent, name, null);
    }

    public static TextComponent buildTextSpan(CardEngine engine, TextComponent textComponent, Component baseComponent, String name, TextView textView) {
        // Only the "text" name is processed. baseComponent must be a TextComponent, since it is
        // cast and returned on both the span path and the no-children path.
        if (!TextUtils.equals(name, "text")) {
            Logger2.debug("Utils", ViewStyleUtils::buildTextSpanLog);
            return null;
        }
        List<Component> baseComponentList = baseComponent.getChildren();
        TextComponent textComponentResult = null;
        // sb holds the displayed text with its color, click and width spans. sbNotify collects the
        // plain values of non-clickable spans only. Both are handed to setSpanText at the end.
        SpannableStringBuilder sb = new SpannableStringBuilder();
        SpannableStringBuilder sbNotify = new SpannableStringBuilder();
        boolean isValidNum = false;
        int width = 0;
        if (baseComponentList.size() > 0) {
            List<SpanComponent> list = new ArrayList<>();
            // 遍历baseComponentList，如果是span，添加到sb
            for (int i = 0; i < baseComponentList.size(); i++) {
                // Children with no type, or with a type other than "span", are skipped, so only
                // span children add text, width and entries to the spans list.
                if (TextUtils.isEmpty(baseComponentList.get(i).getType())) {
                    continue;
                }
                String type = baseComponentList.get(i).getType();
                if (!type.equals("span")) {
                    continue;
                }
                SpanComponent spanComponent = (SpanComponent) baseComponentList.get(i);
                list.add(spanComponent);
                int startIndex = sb.length();
                // A span with null or empty display text is still added to the list, but it adds
                // no text, style or width.
                int length = spanComponent.getDisplayValue() != null ? spanComponent.getDisplayValue().length() : 0;
                if (length != 0) {
                    // 如果有跳转链接，则生成ClickableSpan
                    if (engine != null && engine.getCardFrontend().getActionManager().hasClickAction(spanComponent.getClickActionKey())) {
                        ClickableSpan clickSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                engine.getCardFrontend().getActionManager().getActionExecutor().execute(engine, spanComponent.getClickActionKey(), "click", -1, null);
                            }
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // Only a nonzero span color sets the paint color and applies the
                                // underline option. With color 0, the paint color is left as it is
                                // and underline is turned off.
                                if (spanComponent.getColor() != 0) {
                                    ds.setColor(spanComponent.getColor());
                                    ds.setUnderlineText(spanComponent.isUnderLine());
                                } else {
                                    ds.setUnderlineText(false);
                                }
                            }
                        };
                        sb.append(spanComponent.getDisplayValue());
                        // SPAN_INCLUSIVE_EXCLUSIVE lets text inserted at the span's start join it
                        // but not text appended at its end, so the next span's text starts
                        // unstyled.
                        sb.setSpan(
                                clickSpan,
                                startIndex,
                                startIndex + length,
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        );
                    } else {
                        sb.append(spanComponent.getDisplayValue());
                        if (spanComponent.getColor() != 0) {
                            sb.setSpan(
                                    new ColorSpan(spanComponent.getColor()),
                                    startIndex,
                                    startIndex + length,
                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            );
                        }
                        sbNotify.append(spanComponent.getValue());
                    }

                    // Width is measured only when a TextView is given. width is an int, so each
                    // float added through += is truncated on assignment.
                    if (null != textView) {
                        // The digit-width path below applies only to monospace spans whose value
                        // is a non-negative integer, inside a text component of subType none.
                        // Other spans are measured by their plain value.
                        TextComponent textComponent1 = (TextComponent) baseComponent;
                        // 不显示用这个subType值区分
                        if (TextUtils.equals(textComponent1.getSubType(), "none")
                                && TextUtils.equals(spanComponent.getFontFamily(), "monospace")
                                && ViewStyleUtils.isNonNegativeInteger(spanComponent.getValue())) {
                            // 如果加载字体报错，则不会进行下一步的属性赋值
                            // 使用OplusSans_NoGX来测量宽度
                            try {
                                WidthSpan widthSpan = null;
                                widthSpan = new WidthSpan(getCurrentApplication(),
                                        spanComponent.getValue());
                                sb.setSpan(widthSpan, startIndex, startIndex + length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                if (textView instanceof SimpleMarqueeView) {
                                    // A max digit width of -1 means it has not been measured yet.
                                    // The first numeric span measures it and stores it on the
                                    // marquee view, and later spans reuse it. For example, 3
                                    // digits at 10.5 add 31.5, which becomes 31 in the int sum.
                                    if (new BigDecimal(-1.0)
                                            .compareTo(new BigDecimal(((SimpleMarqueeView) textView).getMaxNumWidth())) == 0) {
                                        float maxNumWidth = widthSpan.measureDigitWidth(textView.getPaint());
                                        ((SimpleMarqueeView) textView).setMaxNumWidth(maxNumWidth);
                                    }
                                    Logger2.info("Utils", () -> "widthSpan.getMaxNumWidth:" + ((SimpleMarqueeView) textView).getMaxNumWidth() + ", getValue:" + spanComponent.getValue());
                                    width += spanComponent.getValue().length() * ((SimpleMarqueeView) textView).getMaxNumWidth();
                                } else {
                                    width += widthSpan.computeSpanWidth(textView.getPaint());
                                }
                                // Records that at least one digit-width span succeeded. Only then
                                // is a positive total stored on the component.
                                isValidNum = true;
                            } catch (Exception e) {
                                // A failure while building or measuring the WidthSpan is logged.
                                // The span keeps its text and color but adds no width.
                                Logger2.error("Utils", "Load OPlusSans_NoGX  is Exception");
                            }

                        } else {
                            // Colons and dots are counted only for a SimpleMarqueeView, using a
                            // colon width cached on the view after its first measurement, with -1
                            // as the unset value. In other views they add nothing.
                            if (!spanComponent.getValue().equals(":") && !spanComponent.getValue().equals(".")) {
                                width += textView.getPaint().measureText(spanComponent.getValue());
                            } else {
                                // 冒号和点仅在跑马灯视图中计入宽度
                                if (!(textView instanceof SimpleMarqueeView)) {
                                    continue;
                                }
                                if (new BigDecimal(-1.0)
                                        .compareTo(new BigDecimal(((SimpleMarqueeView) textView).getColonWidth())) == 0) {
                                    ((SimpleMarqueeView) textView).setColonWidth(textView.getPaint().measureText(spanComponent.getValue()));
                                }

                                Logger2.info("Utils", () -> "getColonWidth:" + ((SimpleMarqueeView) textView).getColonWidth() + ", getValue:" + spanComponent.getValue());
                                width += ((SimpleMarqueeView) textView).getColonWidth();
                            }
                        }
                    }
                }
            }

            textComponentResult = (TextComponent) baseComponent;
            textComponentResult.setSpans(list);
            // Plain-text widths count toward the stored value only when at least one digit-width
            // span succeeded; otherwise 0 is stored.
            if (isValidNum && width > 0) {
                textComponentResult.setTextWidth(width);
            } else {
                textComponentResult.setTextWidth(0);
            }
            textComponentResult.setSpanText(sb, sbNotify.toString());
        } else {
            // With no children, no spans, width or span text are set, and the component is
            // returned as it is.
            if (TextUtils.equals(name, "text")) {
                textComponentResult = (TextComponent) baseComponent;
            } else {
                textComponentResult = textComponent;
            }
        }
        return textComponentResult;
    }

    /**
     * Null or blank input is returned unchanged, and valid hex passes through. "rgba" is checked
     * before "rgb" because every rgba string also starts with "rgb". Other text, such as a color
     * name, comes back as is and is later rejected by the hex checks.
     */
    private static String normalizeColor(String color) {
        if (color == null || color.trim().isEmpty()) {
            Logger2.warn("Utils", "colorStr is blank");
            return color;
        }
        if (color.startsWith("#") && isHexColor(color)) {
            return color;
        }
        if (color.regionMatches(true, 0, "rgba", 0, 4)) {
            return convertRgbaToHex(color);
        }
        if (color.regionMatches(true, 0, "rgb", 0, 3)) {
            return convertRgbToHex(color);
        }
        return color;
    }

    private static String convertRgbToHex(String rgb) {
        try {
            int startIndex = rgb.indexOf('(');
            if (startIndex < 0) {
                Logger2.warn("Utils", "Invalid RGB format: " + rgb);
                return rgb;
            }
            int endIndex = findClosingParen(rgb, startIndex);
            if (endIndex < 0) {
                Logger2.warn("Utils", "Invalid RGB format: " + rgb);
                return rgb;
            }

            // "rgb(255, 128, 0)" splits into "255", " 128" and " 0", which trim and format to
            // "#FF8000". Any value outside 0..255 returns the input unchanged.
            String colorsPart = rgb.substring(startIndex + 1, endIndex).trim();
            String[] parts = colorsPart.split(",");

            if (parts.length != 3) {
                Logger2.warn("Utils", "Invalid RGB format: " + rgb);
                return rgb;
            }

            int r = Integer.parseInt(parts[0].trim());
            int g = Integer.parseInt(parts[1].trim());
            int b = Integer.parseInt(parts[2].trim());

            if (r < 0 || r > 255 || g < 0 || g > 255 || b < 0 || b > 255) {
                Logger2.warn("Utils", "Invalid RGB values: r=" + r + ", g=" + g + ", b=" + b);
                return rgb;
            }
            return String.format("#%02X%02X%02X", r, g, b);

        } catch (NumberFormatException e) {
            Logger2.warn("Utils", "Failed to parse RGB from: " + rgb + ", " + e);
            return rgb;
        }
    }

    private static String convertRgbaToHex(String rgba) {
        try {
            int startIndex = rgba.indexOf('(');
            if (startIndex < 0) {
                Logger2.warn("Utils", "Invalid RGBA format: " + rgba);
                return rgba;
            }
            int endIndex = findClosingParen(rgba, startIndex);
            if (endIndex < 0) {
                Logger2.warn("Utils", "Invalid RGBA format: " + rgba);
                return rgba;
            }
            String colorsPart = rgba.substring(startIndex + 1, endIndex).trim();
            String[] parts = colorsPart.split(",");
            if (parts.length != 4) {
                Logger2.warn("Utils", "Invalid RGBA format: " + rgba);
                return rgba;
            }

            int r = Integer.parseInt(parts[0].trim());
            int g = Integer.parseInt(parts[1].trim());
            int b = Integer.parseInt(parts[2].trim());
            double alpha = Double.parseDouble(parts[3].trim());
            // Alpha from 0 to 1 is treated as a fraction and scaled; any other value is taken as
            // already on the 0..255 scale. Both are truncated and clamped, so 0.5 gives 127
            // (0x7F), 1 gives 255, and 2 stays 2.
            if (alpha >= 0 && alpha <= 1) {
                alpha = alpha * 255.;
            }
            int a = Math.max(0, Math.min(255, (int) alpha));
            if (r < 0 || r > 255 || g < 0 || g > 255 || b < 0 || b > 255) {
                Logger2.warn("Utils", "Invalid RGBA values: r=" + r + ", g=" + g + ", b=" + b);
                return rgba;
            }
            // Alpha comes first in the output (#AARRGGBB), matching the 9-character form the hex
            // checks accept. "rgba(255,0,0,0.5)" becomes "#7FFF0000".
            return String.format("#%02X%02X%02X%02X", a, r, g, b);

        } catch (NumberFormatException e) {
            Logger2.warn("Utils", "Failed to parse RGBA from: " + rgba + ", " + e);
            return rgba;
        }
    }

    /**
     * Valid only as "#" followed by exactly 6 or 8 hex digits of either case, so short forms such
     * as "#FFF" are rejected.
     */
    private static boolean isHexColor(String color) {
        if (color == null || color.isEmpty() || color.charAt(0) != '#') {
            return false;
        }
        if (color.length() != 7 && color.length() != 9) {
            return false;
        }
        for (int i = 1; i < color.length(); i++) {
            if (!isHexDigit(color.charAt(i))) {
                return false;
            }
        }
        return true;
    }

}
