/*
 * Collects the library's drawable resource ids as int constants in a class that cannot be
 * instantiated, so code names drawables through these constants. Each constant copies the id of an
 * R.drawable entry. The value is an id to pass to a drawable lookup or setBackgroundResource, not
 * a drawable itself.
 */
package app.card;

/** The card library's drawables, under the names its code uses. */
public final class DrawableRes {
    private DrawableRes() {
    }

    public static final int STROKE_SHAPE = R.drawable.STROKE_SHAPE;
    public static final int bg_general_day = R.drawable.bg_general_day;
    public static final int bg_general_night = R.drawable.bg_general_night;
    public static final int capsuleBackground = R.drawable.capsuleBackground;
    /**
     * capsuleBg and capsuleBgSmooth are the only constants whose names differ from their resources
     * (capsule_bg and capsule_bg_smooth). Every other constant matches its R.drawable name
     * exactly, so a search by resource name finds these two only under the snake-case form.
     */
    public static final int capsuleBg = R.drawable.capsule_bg;
    public static final int capsuleBgDay = R.drawable.capsuleBgDay;
    public static final int capsuleBgNight = R.drawable.capsuleBgNight;
    public static final int capsuleBgSmooth = R.drawable.capsule_bg_smooth;
    public static final int capsule_border_circle = R.drawable.capsule_border_circle;
    public static final int capsule_border_rect = R.drawable.capsule_border_rect;
    /**
     * cardBackground, card_background and card_bg are distinct entries despite their similar
     * names, as are the variants with a status-bar suffix; choose by the exact name.
     */
    public static final int cardBackground = R.drawable.cardBackground;
    public static final int card_background = R.drawable.card_background;
    public static final int card_background_status_bar = R.drawable.card_background_status_bar;
    public static final int card_bg = R.drawable.card_bg;
    public static final int card_bg_status_bar = R.drawable.card_bg_status_bar;
    public static final int imageDefault = R.drawable.imageDefault;
    public static final int imageDefaultNight = R.drawable.imageDefaultNight;
    public static final int mediaBgDay = R.drawable.mediaBgDay;
    public static final int mediaBgNight = R.drawable.mediaBgNight;
    public static final int mediaButtonBackground = R.drawable.mediaButtonBackground;
    public static final int mediaButtonBackgroundNight = R.drawable.mediaButtonBackgroundNight;
    public static final int mediaButtonBg = R.drawable.mediaButtonBg;
    public static final int mediaButtonBgDay = R.drawable.mediaButtonBgDay;
    public static final int mediaButtonBgNight = R.drawable.mediaButtonBgNight;
    public static final int music_card_bg = R.drawable.music_card_bg;
    public static final int nodeLeftEdge = R.drawable.nodeLeftEdge;
    public static final int nodeMiddle = R.drawable.nodeMiddle;
    public static final int nodeRightEdge = R.drawable.nodeRightEdge;
    public static final int nodeSingle = R.drawable.nodeSingle;
    public static final int p = R.drawable.p;
    public static final int statusBarCardBackground = R.drawable.statusBarCardBackground;
    public static final int strokeBorder = R.drawable.strokeBorder;
    public static final int strokeBorderSmooth = R.drawable.strokeBorderSmooth;
    public static final int template_background = R.drawable.template_background;
}
