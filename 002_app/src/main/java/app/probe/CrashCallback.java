/*
 * Supplies probe info, a tag and crash handling for a thread and throwable.
 */
package app.probe;

import info.ProbeInfo;

public interface CrashCallback {

    ProbeInfo getInfo();

    boolean handleCrash(Thread thread, Throwable e);

    String getTag();
}
