/*
 * Thread factory that gives every new thread the same fixed name, CardCfg_IO.
 */
package com.oplus.ums.card.common.thread;

import java.util.concurrent.ThreadFactory;

public final class CardThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "CardCfg_IO");
    }
}
