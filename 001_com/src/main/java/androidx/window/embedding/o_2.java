/*
 * Function1 adapter that casts its argument to a List and hands it, with the held controller, to
 * OverlayControllerImpl.a.
 */
package androidx.window.embedding;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class o_2 implements Function1 {
    public final OverlayControllerImpl a;
    @Override
    public final Object invoke(Object list) {
        // A non-List argument throws ClassCastException here.
        return OverlayControllerImpl.a(this.a, (List) list);
    }

    public o_2(OverlayControllerImpl overlayControllerImpl) {
        this.a = overlayControllerImpl;
    }
}
