/*
 * Holds one static instance carrying a loader and a process callback.
 */
package com.oplus.ule;

public final class ULEInstanceHolder {
    public static ULEInstanceHolder instance;
    public ULELoader loader;
    public ULEServiceJNI.ProcessCallback jniCallback;
}
