/*
 * Groups a loaded flag, an executor, the pending load future and the jni object that
 * LibraryLoadTask calls.
 */
package com.oplus.ule;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public final class ULELoader {
    public boolean loaded;
    public ExecutorService executor;
    public Future<Void> loadFuture;
    public ULEServiceJNI jni;
}
