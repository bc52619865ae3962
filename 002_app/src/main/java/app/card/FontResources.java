package app.card;

/** The card library's fonts, under the names its code uses. */
public final class FontResources {
    private FontResources() {
    }

    /** The font a widget's numbers are drawn in. */
    public static final int WIDGET_FONT = R.font.widget_font;
}
