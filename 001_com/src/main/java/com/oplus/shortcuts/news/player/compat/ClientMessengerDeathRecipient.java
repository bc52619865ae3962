/*
 * Death recipient for a client Messenger's binder. When the process hosting that binder dies, the
 * binder framework calls binderDied, which logs the event and passes this same Messenger instance
 * to NewsBoardCompat.removeCallback.
 */
package com.oplus.shortcuts.news.player.compat;

import android.os.IBinder;
import android.os.Messenger;

import com.oplus.shortcuts.common.log.Logger3;

public final class ClientMessengerDeathRecipient implements IBinder.DeathRecipient {
    public final Messenger clientMessenger;

    public ClientMessengerDeathRecipient(Messenger clientMessenger) {
        this.clientMessenger = clientMessenger;
    }

    @Override // android.os.IBinder.DeathRecipient
    public final void binderDied() {
        Logger3.debug("NewsBoardCompat", "clientMessenger died");
        NewsBoardCompat.removeCallback(this.clientMessenger);
    }
}
