/*
 * Holds static request plumbing: two lazy values and a Handler on the lazy HandlerThread's looper
 * that routes messages to CardReqMessageHandler, plus sendSafe, which sends through a Messenger
 * without throwing.
 */
package com.oplus.garsatia.ums.cardservice.proxy;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;

import activityresult.ErrorLogger;

import androidx.window.embedding.MediatorTaskSupplier;
import androidx.window.embedding.CardReqTaskSupplier;

import com.oplus.garsatia.ums.cardservice.repository.request.CardMessageHandler;
import com.oplus.pantanal.ums.cardservice.proxy.CardReqMessageHandler;

import org.jetbrains.annotations.NotNull;

public final class CardReqMessenger {
    @NotNull
    public static final kotlin.Lazy<CardMessageHandler> messageHandlerLazy = kotlin.LazyKt.lazy(new MediatorTaskSupplier(1));
    @NotNull
    public static final kotlin.Lazy<HandlerThread> handlerThreadLazy = kotlin.LazyKt.lazy(new CardReqTaskSupplier(1));
    @NotNull
    public static final Handler handler = new Handler(handlerThreadLazy.getValue().getLooper(), new CardReqMessageHandler());

    public static final void sendSafe(Messenger messenger, Message msg) {
        try {
            messenger.send(msg);
        } catch (Throwable error) {
            ErrorLogger.logError("Messenger.sendSafe failed: ", error.getMessage(), "CardReqServiceProxy");
        }
    }
}
