/*
 * Backs a bound service with a Messenger: onCreate wraps the static Handler of CardReqMessenger in
 * a new Messenger, and onBind hands clients that Messenger's binder so their messages run on the
 * CardReqMessenger thread. onBind must follow onCreate; before it, messenger is null and onBind
 * returns null.
 */
package com.oplus.garsatia.ums.cardservice.proxy;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;

import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog;
import com.oplus.garsatia.ums.cardservice.service.ICardReqServiceProxy;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;

public final class CardReqServiceProxyImpl implements ICardReqServiceProxy, KoinComponent {
    @Nullable
    public Messenger messenger;

    @Override // org.koin.core.component.KoinComponent
    @NotNull
    public final Koin getKoin() {
        // Delegates to the KoinComponent default, which supplies the global Koin instance.
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    @Override // com.oplus.garsatia.ums.cardservice.service.ICardReqServiceProxy
    @Nullable
    public final IBinder onBind(@Nullable Intent intent) {
        DebugLog.debug("CardReqServiceProxy", "onBind");
        Messenger messenger = this.messenger;
        if (messenger != null) {
            return messenger.getBinder();
        }
        return null;
    }

    @Override // com.oplus.garsatia.ums.cardservice.service.ICardReqServiceProxy
    public final void onCreate() {
        DebugLog.debug("CardReqServiceProxy", "onCreate,this:" + hashCode());
        // reading the static fields makes sure CardReqMessenger is initialized
        kotlin.Lazy<?> messageHandler = CardReqMessenger.messageHandlerLazy;
        Handler handler = CardReqMessenger.handler;
        this.messenger = new Messenger(handler);
    }
}
