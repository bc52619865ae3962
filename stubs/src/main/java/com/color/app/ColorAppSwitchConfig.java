// Stand-in for the vendor OS's ColorAppSwitchConfig, which only the vendor's devices have: the activities and packages an app-switch observer watches.
package com.color.app;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ColorAppSwitchConfig {
    public HashSet<String> mActivitySet = new HashSet<>();
    public HashSet<String> mPackageSet = new HashSet<>();
    public int observerFingerPrint;

    public void addAppConfig(int type, List<String> configs) {
        setFor(type).addAll(configs);
    }

    public List<String> getConfigs(int type) {
        return new ArrayList<>(setFor(type));
    }

    public void removeAppConfig(int type) {
        setFor(type).clear();
    }

    private HashSet<String> setFor(int type) {
        return type == 1 ? mActivitySet : mPackageSet;
    }
}
