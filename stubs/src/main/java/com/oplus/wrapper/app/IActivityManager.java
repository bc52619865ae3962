// Stand-in for the vendor's wrapper of the hidden android.app.IActivityManager, which can't be had:
// asInterface gives a manager that keeps the process observers registered with it; the system's
// process changes are not reported here (the OS is not rebuilt).
package com.oplus.wrapper.app;

import android.os.IBinder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public interface IActivityManager {
    void registerProcessObserver(IProcessObserver observer);

    abstract class Stub implements IActivityManager {
        public static IActivityManager asInterface(IBinder binder) {
            return new ObserverRegistry();
        }
    }

    final class ObserverRegistry extends Stub {
        private final List<IProcessObserver> mObservers = new CopyOnWriteArrayList<>();

        @Override
        public void registerProcessObserver(IProcessObserver observer) {
            mObservers.add(observer);
        }
    }
}
