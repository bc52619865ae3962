/*
 * Thread factory that names every thread it creates "card_model_thread", with default settings
 * otherwise.
 */
package com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils;

import java.util.concurrent.ThreadFactory;

public final class CardModelThreadFactory implements ThreadFactory {

    @Override
    public final Thread newThread(Runnable r) {
        return new Thread(r, "card_model_thread");
    }
}
