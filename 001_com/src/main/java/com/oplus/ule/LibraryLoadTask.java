/*
 * Runs the loader's library load as a Callable on an executor thread, inside a trace section that
 * is closed even if the load throws.
 */
package com.oplus.ule;

import android.os.Trace;

import java.util.concurrent.Callable;

public final class LibraryLoadTask implements Callable<Void> {
    public final ULELoader loader;

    public LibraryLoadTask(ULELoader loader) {
        this.loader = loader;
    }

    @Override
    public Void call() {
        Trace.beginSection("ULEServiceLoader initTask");
        try {
            loader.jni.loadLibrary();
            return null;
        } finally {
            Trace.endSection();
        }
    }
}
