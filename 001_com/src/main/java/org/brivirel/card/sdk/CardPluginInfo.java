// Written from its callers: part of the bundled quick-app card SDK that the tree lacks.
package org.brivirel.card.sdk;

/** The card engine plug-in that the loader found: its APK, libraries, dex directory and versions. */
public class CardPluginInfo {
    /**
     * HapDexClassLoader hands sourceDir, optimizedDir and nativeLibraryDir to DexClassLoader as
     * its dex path, its optimized directory and its library search path.
     */
    private final String sourceDir;
    private final String nativeLibraryDir;
    private final String optimizedDir;
    private final String packageName;
    private final int versionCode;
    private final String versionName;
    private final int engineCode;
    /**
     * The only mutable field; the constructor doesn't take it, so it stays null until
     * setEntryClass is called.
     */
    private String entryClass;

    public CardPluginInfo(String sourceDir, String nativeLibraryDir, String optimizedDir, String packageName,
                          int versionCode, String versionName, int engineCode) {
        this.sourceDir = sourceDir;
        this.nativeLibraryDir = nativeLibraryDir;
        this.optimizedDir = optimizedDir;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.engineCode = engineCode;
    }

    public String getSourceDir() { return sourceDir; }
    public String getNativeLibraryDir() { return nativeLibraryDir; }
    public String getOptimizedDir() { return optimizedDir; }
    public String getPackageName() { return packageName; }
    public int getVersionCode() { return versionCode; }
    public String getVersionName() { return versionName; }
    public int getEngineCode() { return engineCode; }
    public String getEntryClass() { return entryClass; }
    /**
     * No check is made, so null or a later call replaces the value.
     */
    public void setEntryClass(String entryClass) { this.entryClass = entryClass; }

    @Override
    public String toString() {
        // Leaves out both directories and entryClass; for example package p, version 2.0 (code
        // 20), engine 5 and APK /a.apk give CardPluginInfo{p 2.0(20), engine 5, /a.apk}.
        return "CardPluginInfo{" + packageName + " " + versionName + "(" + versionCode + "), engine " + engineCode + ", " + sourceDir + "}";
    }
}
