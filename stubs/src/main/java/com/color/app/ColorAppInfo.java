// Stand-in for the vendor OS's ColorAppInfo, which only the vendor's devices have: the app and windowing mode of a task.
package com.color.app;

import android.content.pm.ApplicationInfo;

public class ColorAppInfo {
    public ApplicationInfo appInfo;
    public int windowingMode;
}
