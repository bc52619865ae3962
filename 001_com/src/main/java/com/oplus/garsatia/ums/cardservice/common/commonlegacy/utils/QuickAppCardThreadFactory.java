/*
 * Thread factory that names every thread it creates "quick_app_card_thread_name", with default
 * settings otherwise.
 */
package com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils;

import java.util.concurrent.ThreadFactory;

public final class QuickAppCardThreadFactory implements ThreadFactory {

    @Override
    public final Thread newThread(Runnable r) {
        return new Thread(r, "quick_app_card_thread_name");
    }
}
