/*
 * Adapts a Consumer2 callback. Each accepted value is cast to ExtensionWindowAreaStatus and
 * passed, with the stored controller and j_2, to the static f of
 * WindowAreaControllerImpl$windowAreaInfos$1.
 */
package androidx.window.area;

import androidx.window.extensions.area.ExtensionWindowAreaStatus;
import androidx.window.reflection.Consumer2;

import kotlinx.coroutines.channels.j_2;

public final class f_2 implements Consumer2 {
    public final j_2 b;

    public final WindowAreaControllerImpl a;

    public f_2(WindowAreaControllerImpl controller, j_2 channel) {
        this.a = controller;
        this.b = channel;
    }

    @Override
    public final void accept(Object obj) {
        // The cast throws ClassCastException if a value of any other type arrives.
        WindowAreaControllerImpl$windowAreaInfos$1.f(this.a, this.b, (ExtensionWindowAreaStatus) obj);
    }
}
