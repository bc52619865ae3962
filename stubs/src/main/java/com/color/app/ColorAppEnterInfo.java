// Stand-in for the vendor OS's ColorAppEnterInfo, which only the vendor's devices have: what an app-switch observer is told.
package com.color.app;

public class ColorAppEnterInfo {
    public String targetName;
}
