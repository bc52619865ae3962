// Stand-in for the vendor OS's OplusAppInfo, which only the vendor's devices have: the app and windowing mode of a task.
package com.oplus.app;

import android.content.pm.ApplicationInfo;

public class OplusAppInfo {
    public ApplicationInfo appInfo;
    public int windowingMode;
}
