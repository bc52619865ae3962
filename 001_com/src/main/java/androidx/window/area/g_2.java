/*
 * Captures a controller and two Consumer2 callbacks as a Function0. A later call to invoke hands
 * them to the static g of WindowAreaControllerImpl$windowAreaInfos$1 and returns its result.
 */
package androidx.window.area;

import androidx.window.reflection.Consumer2;

import kotlin.jvm.functions.Function0;

public final class g_2 implements Function0 {
    public final Consumer2 c;

    public final Consumer2 b;

    public final WindowAreaControllerImpl a;

    public g_2(WindowAreaControllerImpl controller, e_2 statusConsumer, f_2 infoConsumer) {
        this.a = controller;
        this.b = statusConsumer;
        this.c = infoConsumer;
    }

    @Override
    public final Object invoke() {
        // The e_2 argument is passed ahead of the f_2 argument, so swapping the fields changes
        // what g receives.
        return WindowAreaControllerImpl$windowAreaInfos$1.g(this.a, this.b, this.c);
    }
}
