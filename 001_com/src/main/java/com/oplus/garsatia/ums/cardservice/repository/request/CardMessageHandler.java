/*
 * Declares a single callback that receives a non-null Android Message.
 */
package com.oplus.garsatia.ums.cardservice.repository.request;

import android.os.Message;

import org.jetbrains.annotations.NotNull;

public interface CardMessageHandler {
    void handleMessage(@NotNull Message message);
}
