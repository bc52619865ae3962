// Stand-in for the vendor OS's ColorSplitScreenManager, which only the vendor's devices have: the screen is never split; observers are kept.
package com.color.splitscreen;

public class ColorSplitScreenManager {
    private static final ColorSplitScreenManager INSTANCE = new ColorSplitScreenManager();

    public static ColorSplitScreenManager getInstance() {
        return INSTANCE;
    }
}
