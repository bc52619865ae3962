/*
 * Forwards each accepted object, cast to WindowLayoutInfo, into the held coroutine channel through
 * l; other types throw ClassCastException.
 */
package androidx.window.layout;

public final class l_2 implements j0.a_2 {
    public final kotlinx.coroutines.channels.j_2 channel;

    public l_2(kotlinx.coroutines.channels.j_2 channel) {
        this.channel = channel;
    }

    @Override // j0.a_2
    public final void accept(Object obj) {
        this.channel.l((WindowLayoutInfo) obj);
    }
}
