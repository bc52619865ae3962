// Stand-in for the vendor's wrapper of the hidden android.app.IProcessObserver, which can't be had:
// the observer type that IActivityManager.registerProcessObserver takes; the app extends its Stub.
package com.oplus.wrapper.app;

public interface IProcessObserver {
    void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities);

    void onForegroundServicesChanged(int pid, int uid, int serviceTypes);

    void onProcessDied(int pid, int uid);

    abstract class Stub implements IProcessObserver {
    }
}
