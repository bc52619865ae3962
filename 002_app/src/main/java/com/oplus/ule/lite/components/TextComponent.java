/*
 * Represents one text element of a card and turns its string attributes into display settings
 * (color, weight, size, line count, effects) and into three time sources: a count-down key, an
 * alarm key and a chronometer. applyAttribute only records new values. syncComponentState must
 * then run to bring the canvas view in line: it compares each current time source with the one
 * last registered and removes or adds keys and chronometers. getValue and getCharSequence pass the
 * raw text, or privacyData when masking applies, through decorateText, which may prepend or append
 * count-down text or replace the text with alarm spans or a chronometer time. describeFull builds
 * the snapshot string that isUnchanged compares to detect a change.
 */
package com.oplus.ule.lite.components;

import app.card.ColorSpan;
import app.card.Logger2;
import app.card.GallaVel;
import app.card.ViewStyleUtils;
import display.ClockDataManager;
import app.display.ExtraInfoKt;
import display.TimeEvent;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TextComponent extends Component implements Cloneable {
    private static final String FONT_WEIGHT_MEDIUM = "medium";
    private static final String FONT_WEIGHT_NORMAL = "normal";
    private static final String FONT_WEIGHT_BOLD = "bold";
    private static final String FONT_SIZE_1 = "fontSize1";
    private static final String FONT_SIZE_2 = "fontSize2";
    private static final String FONT_SIZE_3 = "fontSize3";
    private static final String FONT_SIZE_4 = "fontSize4";
    private static final String FONT_SIZE_5 = "fontSize5";
    private static final String FONT_SIZE_5_5 = "fontSize5-5";
    private static final String FONT_SIZE_6 = "fontSize6";
    private static final String FONT_SIZE_7 = "fontSize7";
    private static final String FONT_SIZE_8 = "fontSize8";
    private static final String FONT_SIZE_9 = "fontSize9";
    /**
     * Numeric weights returned by getFontWeight for the named weights "normal", "medium" and
     * "bold".
     */
    private static final int fontWeightNormal = 400;
    private static final int fontWeightMedium = 500;
    private static final int fontWeightBold = 600;
    private static final String ALARM = "alarmTime";
    private static final String COUNT_DOWN = "countDownTime";
    private static final String CHRONOMETER = "chronometer";
    private static final String CLASSNAME = "Text";
    /**
     * Colors for the two parts of the alarm text built in buildAlarmSpans: white for the first
     * part, blue for the rest.
     */
    private static final int blueColor = Color.parseColor("#5C9DFF");
    private static final int whiteColor = Color.parseColor("#FFFFFFE5");

    /**
     * Parsed from the "color" attribute; getTextColor returns it unless a non-zero dark color
     * applies.
     */
    private int textColor;
    private int textDarkColor;
    private CharSequence charSequence;
    private String spanString;
    private List<SpanComponent> spans;
    private int textWidth;
    private String fontWeight;
    // shortest accepted "[time, position]" value
    private final int minCountDownLength = 26;
    private String transformEffect = "fade";
    private String sweepLightEffect = "";
    private Integer fontSize = null;
    private int maxLines = 1;
    private String play = "update";
    private int marqueeRepeatLimit = 1;
    private GallaVel.CardInfo2 privacyMode = null;
    private String countDownTimeText = "";
    /**
     * The count-down key currently registered with the canvas view; syncComponentState compares it
     * to countDownTime to decide whether to swap keys.
     */
    private String preCountDownTime = "";
    private String countDownTime = "";
    /** How the text is told apart when it is not shown ("none": not at all). */
    private String subType;
    private boolean countDownVisible;
    /** The texts a voice reads in place of the shown one, comma-separated in the page. */
    private List<String> useVoiceTexts = new ArrayList<>();
    private String countDownPosition = "";
    /**
     * The alarm key currently registered with the canvas view, kept in step with alarmTime by
     * syncComponentState.
     */
    private String oldAlarmTime = "";
    private String alarmTime = "";
    /**
     * The last chronometer attribute accepted; an identical new value is ignored, so no new
     * UleChronometer is built and nothing is re-registered.
     */
    private String chronometerText = "";
    private UleChronometer chronometer = null;
    /**
     * The chronometer that was replaced or cleared and may still be registered; syncChronometer
     * unregisters it and then sets it to null.
     */
    private UleChronometer oldChronometer = null;
    /**
     * True once the current chronometer has been added to the canvas view, which stops
     * syncChronometer from adding it twice.
     */
    private boolean chronometerStarted = false;
    /**
     * Reused output buffer for formatElapsed, so each chronometer update does not allocate a new
     * one.
     */
    private StringBuilder timeBuilder = new StringBuilder(8);
    /**
     * Built lazily by formatElapsed with the locale in effect at that moment; a change of
     * fixedChineseLocale sets it to null so the next call uses the new locale.
     */
    private volatile java.util.Formatter timeFormatter = null;
    private Boolean fixedChineseLocale = false;

    public TextComponent(int id, String name, boolean isShown, GallaVel.CardInfo2 privacyMode) {
        super(id, name, isShown);
        this.privacyMode = privacyMode;
    }

    /**
     * Digits are used as the weight directly, and known names map to the constants. For example
     * "500" gives 500, "bold" gives 600, an unknown name gives 0, and a null or empty value gives
     * -1.
     */
    public int getFontWeight() {
        if (TextUtils.isEmpty(fontWeight)) {
            return -1;
        } else {
            int fontWeightValue;
            if (TextUtils.isDigitsOnly(fontWeight)) {
                fontWeightValue = Integer.parseInt(fontWeight);
            } else {
                switch (fontWeight) {
                    case FONT_WEIGHT_MEDIUM:
                        fontWeightValue = fontWeightMedium;
                        break;
                    case FONT_WEIGHT_NORMAL:
                        fontWeightValue = fontWeightNormal;
                        break;
                    case FONT_WEIGHT_BOLD:
                        fontWeightValue = fontWeightBold;
                        break;
                    default:
                        fontWeightValue = 0;
                }
            }
            return fontWeightValue;
        }
    }

    public int getMarqueeRepeatLimit() {
        return marqueeRepeatLimit;
    }

    public Integer getFontSize() {
        return fontSize;
    }

    public void setFontSize(Integer fontSize) {
        this.fontSize = fontSize;
    }

    /** Whether the text's count-down shows; a title's always does. */
    public void setCountDownVisible(boolean visible) {
        countDownVisible = visible;
    }

    public boolean isCountDownVisible() {
        return countDownVisible;
    }

    public String getSubType() {
        return subType;
    }

    public List<String> getUseVoiceTexts() {
        return useVoiceTexts;
    }

    public int getMaxLines() {
        return maxLines;
    }

    public void setMaxLines(int maxLines) {
        // Values outside 2..3 fall back to 1: 0 gives 1, 2 stays 2, and 4 gives 1.
        this.maxLines = maxLines <= 1 || maxLines > 3 ? 1 : maxLines;
    }

    @Override
    public List<SpanComponent> getSpans() {
        // Spans set here, or built by buildAlarmSpans, take precedence over the parent's spans.
        return spans != null ? spans : super.getSpans();
    }

    public void setSpans(List<SpanComponent> spans) {
        this.spans = spans;
    }

    public String getSpanString() {
        return spanString;
    }

    public String getPlay() {
        return play;
    }
    public void setPrivacyMode(GallaVel.CardInfo2 privacyMode){
        this.privacyMode = privacyMode;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public String getCountDownTimeText() {
        return countDownTimeText;
    }

    public String getCountDownTime() {
        return countDownTime;
    }

    public int getTextColor() {
        // A dark color of 0 counts as unset, so the normal color is used even in dark mode.
        if (textDarkColor != 0 && darkMode) {
            return textDarkColor;
        }
        return textColor;
    }

    public int getTextWidth() {
        return textWidth;
    }

    @Override
    protected boolean applyAttribute(String name, String attr) {

        if (TextUtils.equals(name, "color")) {
            textColor = ViewStyleUtils.parseColorWithContext(attr, context, darkMode);
        } else if (TextUtils.equals(name, "darkColor")) {
            textDarkColor = ViewStyleUtils.parseColorWithContext(attr, context, darkMode);
        } else if (TextUtils.equals(name, "transformEffect")) {
            transformEffect = attr;
        } else {
            if (TextUtils.equals(name, "maxLines")) {
                int maxLinesValue = ViewStyleUtils.parseIntSafe(attr);
                // Only 1, 2 or 3 are accepted; any other value leaves the previous maxLines in
                // place. setMaxLines instead forces 1.
                if ((maxLinesValue == 1) || (maxLinesValue == 2)
                        || (maxLinesValue == 3)) {
                    maxLines = maxLinesValue;
                }
            } else if (TextUtils.equals(name, "play")) {
                play = attr;
            } else if (TextUtils.equals(name, "subType")) {
                subType = attr;
            } else if (TextUtils.equals(name, "useVoiceTexts")) {
                // The value is split on bare commas with no trimming, so "a, b" gives "a" and "
                // b".
                useVoiceTexts = TextUtils.isEmpty(attr) ? new ArrayList<>() : new ArrayList<>(Arrays.asList(attr.split(",")));
            } else if (TextUtils.equals(name, "fontWeight")) {
                fontWeight = attr;
            } else if (TextUtils.equals(name, "marqueeRepeatLimit")) {
                int marqueeRepeatLimitValue = ViewStyleUtils.parseIntSafe(attr);
                // A negative value is replaced by 1; 0 is kept.
                marqueeRepeatLimit = marqueeRepeatLimitValue >= 0 ? marqueeRepeatLimitValue : 1;
            } else if (TextUtils.equals(name, COUNT_DOWN)) {
                // The value must have the form "[time, position]" and be at least
                // minCountDownLength characters long. On rejection both parts are cleared, so the
                // next syncComponentState removes the key that was registered before.
                if (attr == null || attr.length() < minCountDownLength
                        || !attr.startsWith("[") || !attr.endsWith("]")
                        || !attr.contains(", ")) {
                    Logger2.infoLazy(CLASSNAME, () -> logInvalidCountDown(attr));
                    countDownTime = "";
                    countDownPosition = "";
                    return false;
                }
                // The brackets are removed and the rest is split on ", ": the first part is the
                // count-down key and the second decides where decorateText places the count-down
                // text.
                String[] split = attr.substring(1, attr.length() - 1).split(", ");
                countDownTimeText = attr;
                countDownTime = split[0];
                countDownPosition = split[1];
                Logger2.infoLazy(CLASSNAME, () -> describeCountDown());
            } else if (TextUtils.equals(name, CHRONOMETER)) {
                // An identical chronometer value keeps the running UleChronometer and its
                // registration.
                if (TextUtils.equals(chronometerText, attr)) {
                    Logger2.info(CLASSNAME, "Chronometer NOT changed " + attr);
                    return false;
                } else {
                    if (TextUtils.isEmpty(attr) || !attr.startsWith("[") || !attr
                            .endsWith("]") || !attr.contains(", ")) {
                        Logger2.info(CLASSNAME, "invalid chronometer: " + attr);
                        // The old chronometer is kept in oldChronometer so syncChronometer can
                        // unregister it. The empty chronometerText then stops any new
                        // registration.
                        if (chronometer != null) {
                            oldChronometer = chronometer;
                        }
                        chronometerText = "";
                        chronometer = null;
                        return false;
                    }
                    String[] chronometerParts = attr.substring(1, attr.length() - 1)
                            .split(", ");
                    // The base time is compared with elapsedRealtime, so it is read as a time on
                    // that clock in milliseconds.
                    long nowTime = SystemClock.elapsedRealtime();
                    long baseTime;
                    try {
                        baseTime = Long.parseLong(chronometerParts[0]);
                    } catch (Exception e) {
                        Logger2.info(CLASSNAME,
                                "invalid chronometer baseTime: " + chronometerParts[0]);
                        // An unparsable base equals the current time, which gives futureTime 0, a
                        // count-up, and a remaining time of 0 unless a third part supplies one.
                        baseTime = nowTime;
                    }
                    long futureTime = baseTime - nowTime;
                    // A base time in the future makes this a count-down. For example, a base 90500
                    // ms ahead gives isCountDown true and remainTime round(90.5) = 91 seconds.
                    boolean isCountDown = futureTime > 0;
                    ChronometerState chronometerState;
                    if ("start".equals(chronometerParts[1])) {
                        chronometerState = ChronometerState.START;
                    } else {
                        chronometerState = ChronometerState.STOP;
                    }
                    // 倒计时或正计时结束剩余时间
                    long remainTime = Math.round(Math.abs(futureTime) / 1000.0f);
                    // An optional third part "[base, state, seconds]" replaces the computed
                    // remaining time; if it cannot be parsed, the computed value stays.
                    if (chronometerParts.length > 2) {
                        try {
                            remainTime = Long.parseLong(chronometerParts[2]);
                        } catch (Exception e) {
                            Logger2.info(CLASSNAME,
                                    "invalid chronometer currentValue: " + chronometerParts[2]);
                        }
                    }
                    chronometerText = attr;
                    // The previous chronometer moves to oldChronometer, even if it was null, so
                    // syncChronometer can compare the two and unregister the old one.
                    oldChronometer = chronometer;
                    chronometer = new UleChronometer(baseTime, chronometerState, isCountDown,
                            remainTime);
                    Logger2.infoLazy(CLASSNAME, () -> describeChronometer(nowTime));
                }
            } else if (TextUtils.equals(name, "sweepLightEffect")) {
                sweepLightEffect = attr;
            } else if (TextUtils.equals(name, ALARM)) {
                alarmTime = attr;
                Logger2.infoLazy(CLASSNAME, () -> describeAlarmTime());
            } else if (TextUtils.equals(name, "fontSize")) {
                fontSize = parseFontSize(attr);
                Logger2.infoLazy(CLASSNAME, () -> describeFontSize());
            } else if (TextUtils.equals(name, "fixedChineseLocale")) {
                boolean fixedChineseLocaleTmp = Boolean.parseBoolean(attr);
                // The formatter is dropped only on an actual change, so the next formatElapsed
                // call builds one with the new locale.
                if (fixedChineseLocaleTmp != fixedChineseLocale) {
                    fixedChineseLocale = fixedChineseLocaleTmp;
                    timeFormatter = null;
                }
                Logger2.infoLazy(CLASSNAME, () -> describeFixedLocale());
            }
        }
        return false;
    }

    /**
     * A number is tried first. If it is missing or out of range, the value is looked up as a size
     * name for the current level. For example "12" gives 12, "40" gives null, and "fontSize3" with
     * a level starting with "B" gives 14.
     */
    private Integer parseFontSize(String attr) {
        Integer fontSizeValue = null;
        if (attr == null) {
            return fontSizeValue;
        }
        // Only values from 8 through 30 are accepted as direct sizes; others become null and fall
        // through to the name lookup.
        if (TextUtils.isDigitsOnly(attr)) {
            try {
                fontSizeValue = Integer.parseInt(attr);
            } catch (Exception e) {
                Logger2.info(CLASSNAME, "invalid fontSize value: " + attr);
            }
            if (fontSizeValue == null ||
                    fontSizeValue < 8 || fontSizeValue > 30) {
                fontSizeValue = null;
                Logger2.warn(CLASSNAME,
                        "invalid fontSize value range: " + attr);
            }
        }
        // The name lookup needs level, because fontSizeForLevel calls startsWith on it.
        if (fontSizeValue == null) {
            if (level != null) {
                fontSizeValue = fontSizeForLevel(attr);
            } else {
                Logger2.warn(CLASSNAME, "Text's level is null");
            }
        }
        return fontSizeValue;
    }

    private String describeChronometer(long nowTime) {
        return "chronometer: elapsedRealtime: " + nowTime + "," + chronometerText + ", "
                + chronometer.toString();
    }

    private String describeCountDown() {
        return "countDownTime:" + countDownTime + " position: " + countDownPosition;
    }

    private String describeFixedLocale() {
        return "mFixedChineseLocale:" + fixedChineseLocale;
    }

    private String describeFontSize() {
        return "mFontSize[" + level + "] :" + fontSize;
    }

    private String describeAlarmTime() {
        return "alarmTime:" + alarmTime;
    }

    private String describeAlarmFormat(String formatted) {
        return "formatAlarmTimeCharSequence:" + alarmTime + "->" + formatted;
    }

    private static String logInvalidCountDown(String attr) {
        return "countDownTime invalid date: " + attr;
    }

    /**
     * A stopped chronometer shows its stored value. A running one recomputes whole seconds from
     * its base time on every call, so the text changes as it is redrawn.
     */
    private CharSequence getChronometerText(boolean isChronometerStop) {
        long chronometerSecond = chronometer.getValue();
        if (!isChronometerStop) {
            // A count-down stops at 0 once the base time has passed. A count-up measures the time
            // since the base; for example 65400 ms rounds to 65 seconds and shows as "01:05".
            long updateTime = chronometer.isCountDown() ? Math.max(chronometer.getBaseTime()
                    - SystemClock.elapsedRealtime(), 0L) : (SystemClock.elapsedRealtime()
                    - chronometer.getBaseTime());
            chronometerSecond = Math.round(
                    (updateTime < 0 ? -updateTime : updateTime) / 1000.0f);
        }
        Locale defLocale = Locale.getDefault();
        // When fixedChineseLocale is set, the simplified Chinese locale replaces the device
        // default. It only takes effect if the formatter is rebuilt, which the attribute change
        // triggers.
        if (fixedChineseLocale) {
            defLocale = Locale.SIMPLIFIED_CHINESE;
        }
        String result = formatElapsed(timeBuilder, chronometerSecond, defLocale);
        long loggedSecond = chronometerSecond;
        Logger2.debugLazy(CLASSNAME, () -> logChronometerValue(loggedSecond, result));
        return result;
    }

    private String logCompareString(String oldCompareStr) {
        return "oldCompareStr:" + oldCompareStr + ", this.copyCompareString()"
                + describeFull();
    }

    /**
     * Unregisters the old chronometer when there is no new one or when the two differ, and resets
     * chronometerStarted. It then registers the new one only if it exists, is in START state and
     * has not been added yet.
     */
    public static void syncChronometer(GallaVel canvasView, TextComponent textData) {
        boolean hasItOld = textData.oldChronometer != null;
        boolean hasItNew = textData.chronometer != null;
        // If the old and new chronometers are not different, the old one stays in oldChronometer
        // and nothing is unregistered.
        if (hasItOld && (!hasItNew || UleChronometer.isDifferent(
                textData.oldChronometer, textData.chronometer))) {
            Logger2.debugLazy(CLASSNAME, () -> logUnregisterChronometer(textData));
            canvasView.unregisterChronometer(textData.oldChronometer);
            textData.oldChronometer = null;
            textData.chronometerStarted = false;
        }
        // No chronometer text is currently accepted, so there is nothing to register.
        if (TextUtils.isEmpty(textData.chronometerText)) {
            return;
        }
        // A chronometer in STOP state is never added; getChronometerText shows its fixed value
        // instead.
        if (!hasItNew || textData.chronometerStarted
                || textData.chronometer.getStatus()
                != ChronometerState.START) {
            return;
        }
        Logger2.debugLazy(CLASSNAME, () -> logRegisterChronometer(textData));
        canvasView.addChronometer(textData.chronometer);
        textData.chronometerStarted = true;
    }

    /**
     * Must run after applyAttribute changes a count-down, alarm or chronometer; until then the
     * canvas view still tracks the keys that were registered before.
     */
    public static void syncComponentState(GallaVel canvasView, TextComponent textData) {
        // count down
        String countDown = textData.countDownTime;
        String oldCountDown = textData.preCountDownTime;
        // The old key is removed before the new one is added. preCountDownTime ends up holding the
        // new key, or "" when the count-down was cleared.
        if (Boolean.TRUE.equals(textData.isCountDownChanged())) {
            if (!TextUtils.isEmpty(oldCountDown)) {
                Logger2.debugLazy(CLASSNAME,
                        () -> logUnregisterCountDown(oldCountDown));
                canvasView.removeCountDownKey(textData.preCountDownTime);
                textData.preCountDownTime = "";
            }
            if (!TextUtils.isEmpty(countDown)) {
                Logger2.debugLazy(CLASSNAME,
                        () -> logRegisterCountDown(countDown));
                canvasView.addCountDownKey(countDown);
                textData.preCountDownTime = countDown;
            }
        }
        // The alarm key follows the same remove-then-add order, with oldAlarmTime holding whatever
        // is now registered.
        String alarmTime = textData.alarmTime;
        String oldAlarm = textData.oldAlarmTime;
        if (Boolean.TRUE.equals(textData.isAlarmChanged())) {
            Logger2.debugLazy(CLASSNAME, () -> logAlarmChange(oldAlarm, alarmTime));
            if (!TextUtils.isEmpty(oldAlarm)) {
                canvasView.removeAlarmKey(textData.oldAlarmTime);
                textData.oldAlarmTime = "";
            }
            if (!TextUtils.isEmpty(alarmTime)) {
                canvasView.addAlarmKey(alarmTime);
                textData.oldAlarmTime = alarmTime;
            }
        }
        //chronometer
        syncChronometer(canvasView, textData);
    }

    private static String logAlarmChange(String oldAlarmTime, String newAlarmTime) {
        return "alarmChanged: [" + oldAlarmTime + "] -> [" + newAlarmTime + "]";
    }

    /**
     * Compares the current alarm time with the one registered last; both empty counts as
     * unchanged.
     */
    private Boolean isAlarmChanged() {
        return !TextUtils.equals(alarmTime, oldAlarmTime);
    }

    private static String logUnregisterChronometer(TextComponent data) {
        return "unregisterChronometerIfNeed: " + data.oldChronometer;
    }

    private Boolean isCountDownChanged() {
        return !TextUtils.equals(countDownTime, preCountDownTime);
    }

    private static String logRegisterChronometer(TextComponent data) {
        return "registerChronometerIfNeed: " + data.chronometer;
    }

    private static String logUnregisterCountDown(String oldCountDown) {
        return "unregisterCountDownTimeIfNeed: " + oldCountDown;
    }

    private static String logRegisterCountDown(String currentTime) {
        return "registerCountDownTimeIfNeed: " + currentTime;
    }

    private static String logChronometerValue(long currentSecond, String value) {
        return "getChronometerValue: " + currentSecond + "->" + value;
    }

    public void setTextWidth(int measuredWidth) {
        textWidth = measuredWidth;
    }

    /**
     * Splits the seconds into hours, minutes and seconds. For example 3725 gives "1:02:05" and 125
     * gives "02:05"; the hours field appears only when it is above zero.
     */
    private String formatElapsed(StringBuilder formatBuilder, long elapsedSeconds, Locale locale) {
        long hours = 0;
        long minutes = 0;
        if (elapsedSeconds >= 3600) {
            hours = elapsedSeconds / 3600;
            elapsedSeconds -= hours * 3600;
        }
        if (elapsedSeconds >= 60) {
            minutes = elapsedSeconds / 60;
            elapsedSeconds -= minutes * 60;
        }
        long seconds = elapsedSeconds;
        if (formatBuilder == null) {
            formatBuilder = new StringBuilder(8);
        } else {
            // The buffer is cleared because the formatter appends to it and toString returns its
            // whole content.
            formatBuilder.setLength(0);
        }
        // An existing formatter is reused, so the locale argument only matters on the first call
        // after a reset.
        if (timeFormatter == null) {
            timeFormatter = new java.util.Formatter(formatBuilder, locale);
        }
        if (hours > 0) {
            return timeFormatter.format("%1$d:%2$02d:%3$02d", hours, minutes, seconds).toString();
        } else {
            return timeFormatter.format("%1$02d:%2$02d", minutes, seconds).toString();
        }
    }

    /**
     * Checks the time sources in a fixed order: count-down, then alarm, then chronometer, then the
     * plain text. Only the first one that is set is used. A null input returns null even when a
     * time source is set.
     */
    private CharSequence decorateText(CharSequence value) {
        //countdown
        if (value == null) {
            return null;
        }
        // The count-down text comes from ClockDataManager by key and is put after or before the
        // text. With any other position the text is returned unchanged.
        if (!TextUtils.isEmpty(countDownTime)) {
            String countDownValue = ClockDataManager.getCurrentData(TimeEvent.CountDown,
                    countDownTime);
            if ("end".equals(countDownPosition)) {
                return TextUtils.concat(value, countDownValue);
            } else if ("start".equals(countDownPosition)) {
                return TextUtils.concat(countDownValue, value);
            } else {
                return value;
            }
        } else if (!TextUtils.isEmpty(alarmTime)) {
            // The alarm output ignores the given text and replaces it with spans built from the
            // current alarm data.
            return buildAlarmSpans();
        } else {
            // A chronometer replaces the text entirely with the formatted time.
            return chronometer != null ? getChronometerText(
                    chronometer.getStatus() == ChronometerState.STOP) : value;
        }
    }

    public void setSpanText(CharSequence charSequence, String spanStr) {
        this.charSequence = charSequence;
        this.spanString = spanStr;
    }

    public String getTransformEffect() {
        return this.transformEffect;
    }

    public void setTransformEffect(String transformEffect) {
        this.transformEffect = transformEffect;
    }

    @Override
    public String toString() {
        return "Text{"
                + "textColor=" + textColor
                + ", textDarkColor=" + textDarkColor
                + ", charSequence=" + charSequence
                + ", spanString=" + spanString
                + ", transformEffect=" + transformEffect
                + ", nodeId=" + nodeId
                + ", level='" + level + '\''
                + ", type='" + type + '\''
                + ", value='" + value + '\''
                + ", textWidth='" + textWidth + '\''
                + ", shown='" + shown + '\''
                + ", voiceLabel='" + voiceLabel + '\''
                + ", isMilestone='" + isMilestone + '\''
                + ", isFirstLoad='" + isFirstLoad + '\''
                + ", maxLines='" + maxLines + '\''
                + ", play='" + play + '\''
                + ", privacyMode='" + ExtraInfoKt.isMaskSensitiveInformation(privacyMode) + '\''
                + ", privacyData='" + privacyData + '\''
                + ", classList='" + getClassList() + '\''
                + ", fontWeight='" + fontWeight + '\''
                + ", fontSize='" + fontSize + '\''
                + ", marqueeRepeatLimit='" + marqueeRepeatLimit + '\''
                + ", preCountDownTime: " + preCountDownTime + "'"
                + ", countDownTime: " + countDownTime + "'"
                +'}';
    }

    @Override
    public String getValue() {
        String valueString = value;
        // The masked text is used only when masking is on and both privacyData and the real value
        // exist; otherwise the real value passes through.
        if (privacyMode != null && ExtraInfoKt.isMaskSensitiveInformation(privacyMode)) {
            if (privacyData != null && valueString != null) {
                valueString = privacyData;
            }
        }
        CharSequence valueSequence = decorateText(valueString);
        return valueSequence != null ? valueSequence.toString() : null;
    }

    public CharSequence getCharSequence() {
        CharSequence realText = charSequence;
        // Applies the same masking rule as getValue, but to the span text set by setSpanText.
        if (privacyMode != null && ExtraInfoKt.isMaskSensitiveInformation(privacyMode)) {
            if (privacyData != null && realText != null) {
                realText = privacyData;
            }
        }
        return decorateText(realText);
    }

    public String getSweepLightEffect() {
        return sweepLightEffect;
    }

    /**
     * Maps a size name to a point size for levels starting with "B" or "C". Names from fontSize5-5
     * upward are defined only for "B". For example fontSize5 gives 20 for "B" and 18 for "C", and
     * fontSize6 with a "C" level gives null. A null name would throw in the string switch;
     * parseFontSize returns before calling with null.
     */
    public Integer fontSizeForLevel(String sizeName) {
        Integer fontSize = null;
        switch (sizeName) {
            case FONT_SIZE_1:
                if ((level).startsWith("B") || (level).startsWith("C")) {
                    fontSize = 10;
                }
                break;
            case FONT_SIZE_2:
                if ((level).startsWith("B") || (level).startsWith("C")) {
                    fontSize = 12;
                }
                break;
            case FONT_SIZE_3:
                if ((level).startsWith("B") || (level).startsWith("C")) {
                    fontSize = 14;
                }
                break;
            case FONT_SIZE_4:
                if ((level).startsWith("B") || (level).startsWith("C")) {
                    fontSize = 16;
                }
                break;
            case FONT_SIZE_5:
                if ((level).startsWith("B")) {
                    fontSize = 20;
                }
                if ((level).startsWith("C")) {
                    fontSize = 18;
                }
                break;
            case FONT_SIZE_5_5:
                if ((level).startsWith("B")) {
                    fontSize = 22;
                }
                break;
            case FONT_SIZE_6:
                if ((level).startsWith("B")) {
                    fontSize = 24;
                }
                break;
            case FONT_SIZE_7:
                if ((level).startsWith("B")) {
                    fontSize = 26;
                }
                break;
            case FONT_SIZE_8:
                if ((level).startsWith("B")) {
                    fontSize = 28;
                }
                break;
            case FONT_SIZE_9:
                if ((level).startsWith("B")) {
                    fontSize = 30;
                }
                break;
            default:
                break;
        }
        return fontSize;
    }

    /**
     * Fixed ids for the spans that buildAlarmSpans creates, so the spans from each rebuild carry
     * the same ids.
     */
    private static final int WHITE_SPAN_ID = 10000;
    private static final int BLUE_SPAN_ID = 10001;

    public TextComponent() {
    }

    /**
     * Includes the decorated value and span text, so a count-down, alarm or chronometer tick
     * changes the string. Calling it with an alarm set also replaces spans, because
     * getCharSequence runs buildAlarmSpans.
     */
    @Override
    public String describeFull() {
        return "Text{"
                + "textColor=" + textColor
                + ", textDarkColor=" + textDarkColor
                + ", charSequence=" + getCharSequence()
                + ", spanString=" + spanString
                + ", transformEffect=" + transformEffect
                + ", value=" + getValue()
                + ", shown=" + shown
                + ", play='" + play
                + ", classList='" + getClassList()
                + ", maxLines='" + maxLines
                + ", fontWeight='" + getFontWeight()
                + ", fontSize='" + getFontSize()
                + ", limit='" + marqueeRepeatLimit
                + ", countDownTimeText='" + countDownTimeText
                + ", chronometerText='" + chronometerText
                + ", alarmTime='" + alarmTime
                + ", sweepLightEffect='" + sweepLightEffect
                + '}';
    }

    @Override
    public String describeBrief() {
        return "Text{"
                + ", charSequence=" + getCharSequence()
                + ", value=" + getValue()
                + ", shown=" + shown
                + ", play='" + play
                + ", sweepLightEffect='" + sweepLightEffect
                + '}';
    }

    /**
     * Compares the stored snapshot with a new describeFull string; a null snapshot always counts
     * as changed.
     */
    @Override
    public boolean isUnchanged(String oldCompareStr, int index) {
        if (oldCompareStr == null) {
            Logger2.info(CLASSNAME, "Component is old empty");
            return false;
        }
        boolean equals = TextUtils.equals(oldCompareStr, describeFull());
        Logger2.traceLazy(CLASSNAME, () -> logCompareString(oldCompareStr), CLASSNAME);
        return equals;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Splits the alarm text at character 6. With 8 or more characters, the first 6 are white and
     * the rest blue; for example a 10-character text gets white on 0..6 and blue on 6..10. With 5
     * or fewer characters, all of it is white. Both cases set the spans field.
     */
    public CharSequence buildAlarmSpans() {
        final String alarmTime = ClockDataManager.getCurrentData(TimeEvent.Alarm, this.alarmTime);
        Logger2.traceLazy(CLASSNAME, () -> describeAlarmFormat(alarmTime),
                CLASSNAME);
        // When ClockDataManager has no data, the result is null and spans are left as they were.
        if (alarmTime == null) {
            return alarmTime;
        }
        int lineBreakPosition = 6;
        int alarmTimeLength = alarmTime.length();
        if (alarmTimeLength >= lineBreakPosition + 2) {
            List<SpanComponent> spans = new ArrayList<>();
            SpannableStringBuilder spanStringBuild = new SpannableStringBuilder();
            String hourMinute = alarmTime.substring(0, lineBreakPosition);
            String dayData = alarmTime.substring(lineBreakPosition, alarmTimeLength);

            SpanComponent whiteSpan = new SpanComponent(WHITE_SPAN_ID, "span", true);
            whiteSpan.value = hourMinute;
            whiteSpan.setColor(whiteColor);
            SpanComponent blueSpan = new SpanComponent(BLUE_SPAN_ID, "span", true);
            blueSpan.value = dayData;
            blueSpan.setColor(blueColor);

            spans.add(whiteSpan);
            spans.add(blueSpan);
            this.spans = spans;

            spanStringBuild.append(hourMinute);
            spanStringBuild
                    .setSpan(new ColorSpan(whiteColor), 0, lineBreakPosition,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanStringBuild.append(dayData);
            spanStringBuild.setSpan(new ColorSpan(blueColor), lineBreakPosition,
                    alarmTimeLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return spanStringBuild;
        } else if (alarmTimeLength <= lineBreakPosition - 1) {
            List<SpanComponent> spans = new ArrayList<>();
            SpannableStringBuilder spanStringBuild = new SpannableStringBuilder();
            String monthDayTimeStr = alarmTime.substring(0, alarmTimeLength);

            SpanComponent whiteSpan = new SpanComponent(WHITE_SPAN_ID, "span", true);
            whiteSpan.value = monthDayTimeStr;
            whiteSpan.setColor(whiteColor);

            spanStringBuild.append(monthDayTimeStr);
            spanStringBuild
                    .setSpan(new ColorSpan(whiteColor), 0, alarmTimeLength,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spans.add(whiteSpan);
            this.spans = spans;
            return spanStringBuild;
        }
        return alarmTime;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
