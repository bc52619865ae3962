// Stand-in for the vendor OS's OplusMultiAppManager, which only the vendor's devices have: no app has a second (cloned) copy.
package com.oplus.multiapp;

import java.util.ArrayList;
import java.util.List;

public class OplusMultiAppManager {
    private static final OplusMultiAppManager INSTANCE = new OplusMultiAppManager();

    public static OplusMultiAppManager getInstance() {
        return INSTANCE;
    }

    public String getMultiAppAlias(String pkg) {
        return null;
    }

    public List<String> getMultiAppList(int listType) {
        return new ArrayList<>();
    }
}
