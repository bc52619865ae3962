/*
 * Binds a tracker to a j_2 forwarder; each invoke passes that forwarder to the tracker's c.a and
 * returns o_2.a, so it can run as a stored action.
 */
package androidx.window.layout;

import kotlin.jvm.functions.Function0;

import ni.o_2;

public final class k_2 implements Function0 {
    public final j0.a_2 callback;
    public final WindowInfoTrackerImpl tracker;

    public k_2(WindowInfoTrackerImpl windowInfoTrackerImpl, j_2 layoutInfoSender) {
        this.tracker = windowInfoTrackerImpl;
        this.callback = layoutInfoSender;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        this.tracker.c.a(this.callback);
        return o_2.a;
    }
}
