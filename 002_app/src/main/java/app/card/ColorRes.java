/*
 * Gathers the library's colour resource ids as int constants in a class that cannot be
 * instantiated, so code elsewhere names them through ColorRes. Each constant copies the id of the
 * R.color entry with the same name. It is an id, not a colour value, so it must be resolved
 * through a Context or Resources before it can be drawn.
 */
package app.card;

/** The card library's colours, under the names its code uses. */
public final class ColorRes {
    /**
     * Private and empty, so no instance can be made; the class only holds constants.
     */
    private ColorRes() {
    }

    /**
     * Each constant takes its resource's exact name, whether upper case, camel case or snake case.
     * A resource removed or renamed in the library therefore breaks the matching line at compile
     * time.
     */
    public static final int BACKGROUND_DARK = R.color.BACKGROUND_DARK;
    public static final int BACKGROUND_LIGHT = R.color.BACKGROUND_LIGHT;
    public static final int seekBarBackground = R.color.seekBarBackground;
    public static final int STROKE_DEFAULT = R.color.STROKE_DEFAULT;
    public static final int buttonBackground = R.color.buttonBackground;
    public static final int buttonBackgroundNight = R.color.buttonBackgroundNight;
    public static final int buttonBgDay = R.color.buttonBgDay;
    public static final int buttonBgNight = R.color.buttonBgNight;
    public static final int capsuleTextDark = R.color.capsuleTextDark;
    public static final int capsuleTextLight = R.color.capsuleTextLight;
    public static final int cardBackground = R.color.cardBackground;
    public static final int cardBackgroundNight = R.color.cardBackgroundNight;
    public static final int card_background_day = R.color.card_background_day;
    public static final int card_background_night = R.color.card_background_night;
    public static final int card_stroke_color = R.color.card_stroke_color;
    public static final int circleBgDay = R.color.circleBgDay;
    public static final int circleBgNight = R.color.circleBgNight;
    public static final int l = R.color.l;
    public static final int lottieFailBackground = R.color.lottieFailBackground;
    public static final int nightPrimaryText = R.color.nightPrimaryText;
    public static final int progressDefault = R.color.progressDefault;
    public static final int progressDefaultNight = R.color.progressDefaultNight;
    public static final int strokeBorderDefault = R.color.strokeBorderDefault;
    public static final int text_color_dark_mode = R.color.text_color_dark_mode;
    public static final int text_color_light_mode = R.color.text_color_light_mode;
    public static final int text_primary_day = R.color.text_primary_day;
    public static final int text_primary_night = R.color.text_primary_night;
    public static final int text_secondary_day = R.color.text_secondary_day;
    public static final int text_secondary_night = R.color.text_secondary_night;
    public static final int timeTextColor = R.color.timeTextColor;
    public static final int travel_title_color = R.color.travel_title_color;
}
