// Stand-in for the vendor OS's OplusSplitScreenManager, which only the vendor's devices have: the screen is never split; observers are kept.
package com.oplus.splitscreen;

import com.oplus.app.IOplusSplitScreenObserver;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class OplusSplitScreenManager {
    private static final OplusSplitScreenManager INSTANCE = new OplusSplitScreenManager();
    private final Set<IOplusSplitScreenObserver> mObservers = new CopyOnWriteArraySet<>();

    public boolean isInSplitScreenMode() {
        return false;
    }

    public boolean registerSplitScreenObserver(IOplusSplitScreenObserver observer) {
        return mObservers.add(observer);
    }

    public boolean unregisterSplitScreenObserver(IOplusSplitScreenObserver observer) {
        return mObservers.remove(observer);
    }

    public static OplusSplitScreenManager getInstance() {
        return INSTANCE;
    }
}
