// Stand-in for the vendor OS's ColorAppExitInfo, which only the vendor's devices have: what an app-switch observer is told.
package com.color.app;

public class ColorAppExitInfo {
    public String targetName;
}
