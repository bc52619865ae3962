// Stand-in for the quick-app card client SDK's message manager (its SDK can't be had): it keeps the
// callback that the engine's card messages go to.
package com.nearme.instant.xcard;

public class CardMessageManager {
    private volatile ICardMessageCallback callback;

    public void setCallback(ICardMessageCallback callback) {
        this.callback = callback;
    }

    public ICardMessageCallback getCallback() {
        return callback;
    }
}
