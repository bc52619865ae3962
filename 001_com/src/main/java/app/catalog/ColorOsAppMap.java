/*
 * Holds a fixed lookup from system and vendor app package names to small integer codes, 1 to 16 in
 * the entries here. The static initializer fills it once, when the class is first initialized.
 * Callers read the public map by package name. A package that is not listed makes get return null,
 * so the value must be null-checked before it is unboxed.
 */
package app.catalog;

import android.util.ArrayMap;

import org.jetbrains.annotations.NotNull;

public final class ColorOsAppMap {

    /**
     * Raw ArrayMap: keys are package-name strings and values are autoboxed Integers, so a read
     * returns Object and needs a cast.
     */
    @NotNull
    public static final ArrayMap apps = new ArrayMap<>();

    static {
        ArrayMap arrayMap = apps;
        arrayMap.put("com.android.contacts", 4);
        arrayMap.put("com.android.mms", 4);
        arrayMap.put("com.android.settings", 6);
        arrayMap.put("com.coloros.calendar", 6);
        arrayMap.put("com.coloros.gallery3d", 3);
        // Both camera package names map to 3, so either package resolves to the same code.
        arrayMap.put("com.oppo.camera", 3);
        arrayMap.put("com.oplus.camera", 3);
        arrayMap.put("com.coloros.alarmclock", 6);
        arrayMap.put("com.coloros.note", 16);
        arrayMap.put("com.coloros.calculator", 6);
        arrayMap.put("com.coloros.backuprestore", 14);
        arrayMap.put("com.coloros.phonemanager", 14);
        arrayMap.put("com.coloros.filemanager", 16);
        arrayMap.put("com.android.mail", 16);
        arrayMap.put("com.coloros.weather2", 6);
        arrayMap.put("com.coloros.compass2", 12);
        // This key is put again further down with 6. ArrayMap.put replaces the earlier value, so a
        // lookup returns 6, not 7, and the 55 puts leave 54 entries.
        arrayMap.put("com.coloros.familyguard", 7);
        arrayMap.put("com.android.stk", 14);
        arrayMap.put("com.oplus.logkit", 14);
        arrayMap.put("com.finshell.wallet", 9);
        arrayMap.put("com.coloros.wallet", 9);
        arrayMap.put("com.heytap.browser", 6);
        arrayMap.put("com.heytap.cloud", 6);
        arrayMap.put("com.heytap.usercenter", 6);
        arrayMap.put("com.oplus.vip", 6);
        arrayMap.put("com.heytap.vip", 6);
        arrayMap.put("com.heytap.community", 6);
        arrayMap.put("com.oppo.usercenter", 6);
        arrayMap.put("com.oppo.community", 6);
        arrayMap.put("com.oplus.cosa", 8);
        arrayMap.put("com.coloros.gamespace", 8);
        arrayMap.put("com.coloros.gamespaceui", 6);
        arrayMap.put("com.coloros.soundrecorder", 6);
        arrayMap.put("com.coloros.videoeditor", 3);
        arrayMap.put("com.nearme.play", 8);
        arrayMap.put("com.oplus.play", 8);
        arrayMap.put("com.oppo.store", 1);
        arrayMap.put("com.heytap.market", 6);
        arrayMap.put("com.oppo.market", 6);
        arrayMap.put("com.heytap.music", 5);
        arrayMap.put("com.heytap.themestore", 6);
        arrayMap.put("com.heytap.yoli", 2);
        arrayMap.put("com.heytap.book", 10);
        arrayMap.put("com.oppo.book", 10);
        arrayMap.put("com.heytap.reader", 10);
        arrayMap.put("com.oppo.reader", 10);
        arrayMap.put("com.heytap.health", 15);
        arrayMap.put("com.heytap.smarthome", 7);
        arrayMap.put("com.nearme.gamecenter", 6);
        arrayMap.put("com.nearme.instant.platform", 6);
        arrayMap.put("com.heytap.quicksearchbox", 6);
        arrayMap.put("com.coloros.assistantscreen", 6);
        arrayMap.put("com.coloros.ocrscanner", 6);
        arrayMap.put("com.coloros.shortcuts", 6);
        arrayMap.put("com.coloros.familyguard", 6);

    }
}
