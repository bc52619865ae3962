package com.oplus.garsatia.ums.cardservice.proxy;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;

import activityresult.ErrorLogger;

import androidx.window.embedding.u0_2;
import androidx.window.embedding.v0_2;

import kotlin.Result;
import kotlin.ResultKt;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

/**
 * Owns the process-wide handler that receives card requests through a Messenger.
 */
public final class CardReqMessenger {
    @NotNull
    public static final kotlin.Lazy applicationInitLazy = kotlin.LazyKt.lazy(new u0_2(1));
    @NotNull
    public static final kotlin.Lazy handlerThreadLazy = kotlin.LazyKt.lazy(new v0_2(1));
    @NotNull
    public static final Handler handler = new Handler(((HandlerThread) handlerThreadLazy.getValue()).getLooper(), new CardReqMessageHandler());

    /**
     * Sends without throwing: any failure, including a dead remote binder, is caught and only
     * logged, so callers never see it.
     */
    public static final void sendSafe(Messenger messenger, Message msg) {
        Object result;
        try {
            messenger.send(msg);
            result = Unit.INSTANCE;
        } catch (Throwable e) {
            result = ResultKt.createFailure(e);
        }
        // Result.a yields the stored throwable, or null when the send succeeded.
        Throwable error = Result.a(result);
        if (error != null) {
            ErrorLogger.logError("Messenger.sendSafe failed: ", error.getMessage(), "CardReqServiceProxy");
        }
    }
}
