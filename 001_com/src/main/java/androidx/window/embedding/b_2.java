/*
 * Packages an ActivityEmbeddingController and an a_2 callback as a Function0. Invoking it calls b
 * on the controller's field a with that callback.
 */
package androidx.window.embedding;

import kotlin.jvm.functions.Function0;

public final class b_2 implements Function0 {
    public final util.ValueConsumer b;

    public final ActivityEmbeddingController a;

    public b_2(ActivityEmbeddingController activityEmbeddingController, a_2 embeddingInfoConsumer) {
        this.a = activityEmbeddingController;
        this.b = embeddingInfoConsumer;
    }

    @Override
    public final Object invoke() {
        this.a.a.b(this.b);
        // Unit is returned because Function0 must produce a value, even though the call yields
        // none.
        return core.Unit.INSTANCE;
    }
}
