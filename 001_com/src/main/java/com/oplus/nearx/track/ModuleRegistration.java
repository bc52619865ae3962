/*
 * Registers a module for crash capture: register puts this registration's module id and the given
 * tracker into a fresh ExceptionRecord, makes sure the shared ExceptionReporter exists, and adds
 * this registration to that reporter's module set.
 */
package com.oplus.nearx.track;

import com.oplus.nearx.track.internal.ExceptionRecord;
import com.oplus.nearx.track.internal.ExceptionReporter;

public final class ModuleRegistration {
    public long moduleId;
    public ExceptionRecord record;

    public final void register(ExceptionTracker listener) {
        long moduleId = this.moduleId;
        ExceptionRecord record = new ExceptionRecord();
        record.moduleId = moduleId;
        record.listener = listener;
        this.record = record;

        // lazily create the shared reporter
        if (ExceptionReporter.instance == null) {
            // Double-checked locking on the volatile field builds the reporter once even when
            // threads register together; building it installs the global uncaught-exception
            // handler.
            synchronized (ExceptionReporter.class) {
                if (ExceptionReporter.instance == null) {
                    ExceptionReporter.instance = new ExceptionReporter();
                }
            }
        }

        ExceptionReporter reporter = ExceptionReporter.instance;
        //noinspection ConstantConditions
        synchronized (reporter) {
            reporter.modules.add(this);
        }
    }
}
