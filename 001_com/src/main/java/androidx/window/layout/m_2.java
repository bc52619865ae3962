/*
 * Binds a tracker to an l_2 relay; each invoke passes that relay to the tracker's c.a and returns
 * o_2.a, so it can run as a stored action.
 */
package androidx.window.layout;

import kotlin.jvm.functions.Function0;

import ni.o_2;

public final class m_2 implements Function0 {
    public final j0.a_2 callback;
    public final WindowInfoTrackerImpl tracker;

    public m_2(WindowInfoTrackerImpl windowInfoTrackerImpl, l_2 layoutInfoRelay) {
        this.tracker = windowInfoTrackerImpl;
        this.callback = layoutInfoRelay;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        this.tracker.c.a(this.callback);
        return o_2.a;
    }
}
