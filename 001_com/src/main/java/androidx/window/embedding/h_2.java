/*
 * Wraps an embedding callback and an EmbeddingCompat as a Function1. It passes each incoming List,
 * together with both stored objects, to the static EmbeddingCompat.f and returns its result.
 */
package androidx.window.embedding;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class h_2 implements Function1 {
    public final EmbeddingInterfaceCompat.EmbeddingCallbackInterface a;
    public final EmbeddingCompat b;

    public h_2(ExtensionEmbeddingBackend.EmbeddingCallbackImpl embeddingCallbackImpl, EmbeddingCompat embeddingCompat) {
        this.a = embeddingCallbackImpl;
        this.b = embeddingCompat;
    }

    @Override
    public final Object invoke(Object obj) {
        // A non-List argument throws ClassCastException before f runs.
        return EmbeddingCompat.f(this.a, this.b, (List) obj);
    }
}
