/*
 * Builds a dash-separated key from the configuration fields that affect rendering: density, night
 * mode, locale, font settings, orientation and layout direction. Every field is followed by "-",
 * so the key ends with a dash. A 440dpi portrait left-to-right en_US day setup with zero font
 * values gives "440.0-false-en_US-0-0-0-1.0-0-".
 */
package app.display;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.OplusBaseConfiguration;

import app.card.Logger2;

import com.oplus.util.OplusTypeCastingHelper;

public class SystemUtils {
    public static String buildSystemInfo(Context context) {
        StringBuilder systemInfoBuilder = new StringBuilder();
        Configuration config = context.getResources().getConfiguration();
        // Density and orientation are appended as floats, so they show as "440.0" and "1.0" rather
        // than as integers.
        systemInfoBuilder.append((float) config.densityDpi);
        systemInfoBuilder.append("-");
        // Night mode appends true only when the night bits equal UI_MODE_NIGHT_YES; "not set" also
        // gives false.
        systemInfoBuilder.append((config.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
        systemInfoBuilder.append("-");
        systemInfoBuilder.append(config.locale.toString());
        systemInfoBuilder.append("-");
        // The configuration is cast to its vendor subtype to read the extra font fields, which the
        // standard Configuration does not expose.
        OplusBaseConfiguration oplusBaseConfiguration =
                OplusTypeCastingHelper.typeCasting(OplusBaseConfiguration.class, config);
        int flipFont = oplusBaseConfiguration.mOplusExtraConfiguration.mFlipFont;
        String font = Integer.toHexString(oplusBaseConfiguration
                .mOplusExtraConfiguration.mFontVariationSettings);
        systemInfoBuilder.append(flipFont);
        systemInfoBuilder.append("-");
        systemInfoBuilder.append(font);
        systemInfoBuilder.append("-");
        // The font variation value is written twice: in hex above and here as its low 12 bits in
        // decimal. A value of 0x1234 gives "1234" and then 564.
        systemInfoBuilder.append(oplusBaseConfiguration.mOplusExtraConfiguration
                .mFontVariationSettings & 0xfff);
        systemInfoBuilder.append("-");
        systemInfoBuilder.append((float) config.orientation);
        systemInfoBuilder.append("-");
        systemInfoBuilder.append(config.getLayoutDirection());
        systemInfoBuilder.append("-");
        String systemInfo = systemInfoBuilder.toString();
        Logger2.debug("SystemUtils", () -> "systemInfoBuilder=" + systemInfo);
        return systemInfo;
    }
}
