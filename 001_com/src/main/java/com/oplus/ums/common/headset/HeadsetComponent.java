/*
 * Component contract for a connection that can be queried, disconnected, reset or released, and
 * that handles Bundle extras and incoming Messages.
 */
package com.oplus.ums.common.headset;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.oplus.ums.common.component.Component;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HeadsetComponent extends Component {
    void disconnect();

    void handleExtras(@Nullable Bundle bundle);

    boolean isConnected();

    /**
     * Receives the message together with an optional reply Messenger, an optional sequence id, an
     * endWhat code and the key name for the sequence id.
     */
    void onMessage(@NotNull Message message, @Nullable Messenger messenger, @Nullable String sequenceId, int endWhat, @NotNull String sequenceIdKey);

    void release();

    void reset();
}
