// Stand-in for the vendor OS's OplusExtraConfiguration, which only the vendor's devices have: the system font settings, 0 for the stock font.
package android.content.res;

public class OplusExtraConfiguration {
    public int mFlipFont;
    public int mFontVariationSettings;
}
