/*
 * Thread factory that names every thread it creates "card_service_cache_io", with default settings
 * otherwise.
 */
package com.oplus.garsatia.ums.cardservice;

import java.util.concurrent.ThreadFactory;

public final class CacheIoThreadFactory implements ThreadFactory {

    @Override
    public final Thread newThread(Runnable r) {
        return new Thread(r, "card_service_cache_io");
    }
}
