// Stand-in for the map SDK's plugin class loader, which can't be had: it loads the map plugin's code
// from its APK, with the plugin's native libraries, and delegates to the host's loader first.
package com.coloros.maplib;

import dalvik.system.PathClassLoader;

public class DelegateClassLoader extends PathClassLoader {
    public DelegateClassLoader(String dexPath, String librarySearchPath, ClassLoader parent) {
        super(dexPath, librarySearchPath, parent);
    }
}
