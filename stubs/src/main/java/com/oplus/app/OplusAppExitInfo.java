// Stand-in for the vendor OS's OplusAppExitInfo, which only the vendor's devices have: what an app-switch observer is told.
package com.oplus.app;

public class OplusAppExitInfo {
    public String targetName;
}
