/*
 * Forwards each accepted value, cast to EmbeddedActivityWindowInfo, to l on the stored j_2.
 */
package androidx.window.embedding;

import kotlinx.coroutines.channels.j_2;

public final class a_2 implements util.ValueConsumer {
    public final j_2 a;

    public a_2(j_2 channel) {
        this.a = channel;
    }

    @Override
    public final void accept(Object obj) {
        // Any other value type throws ClassCastException here.
        EmbeddedActivityWindowInfo info = (EmbeddedActivityWindowInfo) obj;
        this.a.l(info);
    }
}
