package com.garsatia.fundation.internal.utils;

import java.util.concurrent.ThreadFactory;

/**
 * Every thread made here is named "GarsatiaCardSdk"; nothing else distinguishes them.
 */
public final class GarsatiaCardSdkThreadFactory implements ThreadFactory {
    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        return new Thread(runnable, "GarsatiaCardSdk");
    }
}
