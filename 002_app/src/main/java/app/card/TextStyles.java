/*
 * Copies the card code's text style resource ids into constants of one holder. Each field has
 * exactly the name of the R.style entry it reads.
 */
package app.card;

/** The card library's text appearances, under the names its code uses. */
public final class TextStyles {
    /**
     * Private and empty, so the class is never instantiated and only holds constants.
     */
    private TextStyles() {
    }

    /**
     * Style names are case-sensitive: PRIMARY and primary, SUBTITLE and subtitle, and TITLE and
     * title are different styles, each with its own id.
     */
    public static final int B1 = R.style.B1;
    public static final int BODY = R.style.BODY;
    public static final int C1 = R.style.C1;
    public static final int C2 = R.style.C2;
    public static final int CAPTION = R.style.CAPTION;
    public static final int CONTENT = R.style.CONTENT;
    public static final int FOOTER = R.style.FOOTER;
    public static final int LABEL = R.style.LABEL;
    public static final int MIDDLE_TEXT_STYLE = R.style.MIDDLE_TEXT_STYLE;
    public static final int ON_COLOR = R.style.ON_COLOR;
    public static final int PRIMARY = R.style.PRIMARY;
    public static final int PRIMARY_LABEL = R.style.PRIMARY_LABEL;
    public static final int PRIMARY_TEXT = R.style.PRIMARY_TEXT;
    public static final int SECONDARY = R.style.SECONDARY;
    public static final int SECONDARY_LABEL = R.style.SECONDARY_LABEL;
    public static final int SECONDARY_TEXT = R.style.SECONDARY_TEXT;
    public static final int STYLE_B_ROW = R.style.STYLE_B_ROW;
    public static final int STYLE_C_ROW = R.style.STYLE_C_ROW;
    public static final int STYLE_SIDE_SLOT = R.style.STYLE_SIDE_SLOT;
    public static final int SUBTITLE = R.style.SUBTITLE;
    public static final int TITLE = R.style.TITLE;
    public static final int TRAILING_TEXT = R.style.TRAILING_TEXT;
    /**
     * The lower-case and camel-case names from here on are separate entries from the upper-case
     * ones above, even where the words match.
     */
    public static final int badgeText = R.style.badgeText;
    public static final int capsuleHorizontal = R.style.capsuleHorizontal;
    public static final int capsuleText = R.style.capsuleText;
    public static final int capsuleVertical = R.style.capsuleVertical;
    /**
     * The footer_ styles are three separate entries for action, text and title, distinct from
     * FOOTER above.
     */
    public static final int footer_action_style = R.style.footer_action_style;
    public static final int footer_text_style = R.style.footer_text_style;
    public static final int footer_title_style = R.style.footer_title_style;
    public static final int labelText = R.style.labelText;
    public static final int label_style = R.style.label_style;
    public static final int levelC10 = R.style.levelC10;
    public static final int messageStyle = R.style.messageStyle;
    public static final int mirrorPrimary = R.style.mirrorPrimary;
    public static final int mirrorSecondary = R.style.mirrorSecondary;
    public static final int music_subtitle = R.style.music_subtitle;
    public static final int music_title = R.style.music_title;
    public static final int primary = R.style.primary;
    public static final int secondary_text = R.style.secondary_text;
    public static final int secondary_text_style = R.style.secondary_text_style;
    /**
     * subtitle and subtitleText are separate entries, just as title, titleText and
     * title_text_style below are three distinct styles.
     */
    public static final int subtitle = R.style.subtitle;
    public static final int subtitleText = R.style.subtitleText;
    public static final int tertiary = R.style.tertiary;
    public static final int text_style = R.style.text_style;
    public static final int title = R.style.title;
    public static final int titleText = R.style.titleText;
    public static final int title_text_style = R.style.title_text_style;
    /**
     * Checked and disabled come in both vertical and verticalText forms. The unchecked state is
     * verticalUnchecked in one family and verticalTextNormal in the other.
     */
    public static final int verticalChecked = R.style.verticalChecked;
    public static final int verticalDisabled = R.style.verticalDisabled;
    public static final int verticalTextChecked = R.style.verticalTextChecked;
    public static final int verticalTextDisabled = R.style.verticalTextDisabled;
    public static final int verticalTextNormal = R.style.verticalTextNormal;
    public static final int verticalUnchecked = R.style.verticalUnchecked;
}
