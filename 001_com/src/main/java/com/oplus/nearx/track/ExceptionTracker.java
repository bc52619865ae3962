package com.oplus.nearx.track;

public interface ExceptionTracker {

    java.util.Map<String, String> getKvProperties();

    String getModuleVersion();

    /**
     * Returns true if the exception thrown on the given thread should be recorded for this module.
     */
    boolean filter(Thread thread, Throwable e);
}
