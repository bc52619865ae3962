/*
 * Singleton Kotlin Function0 whose invoke returns a fixed log message saying loadCozFile was
 * cancelled.
 */
package app.widget.card;

import kotlin.jvm.functions.Function0;

final class CozCancelledMessage implements Function0<String> {
    public static final CozCancelledMessage INSTANCE = new CozCancelledMessage();

    @Override
    public final String invoke() {
        return "loadCozFile cancelled.";
    }
}
