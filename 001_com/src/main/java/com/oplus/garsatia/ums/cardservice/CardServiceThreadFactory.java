/*
 * Thread factory that names every thread it creates "card_service", with default settings
 * otherwise.
 */
package com.oplus.garsatia.ums.cardservice;

import java.util.concurrent.ThreadFactory;

public final class CardServiceThreadFactory implements ThreadFactory {

    @Override
    public final Thread newThread(Runnable r) {
        return new Thread(r, "card_service");
    }
}
