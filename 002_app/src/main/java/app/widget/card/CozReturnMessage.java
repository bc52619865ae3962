/*
 * Singleton Kotlin Function0 whose invoke returns a fixed log message about returning from
 * loadCozFile.
 */
package app.widget.card;

import kotlin.jvm.functions.Function0;

final class CozReturnMessage implements Function0<String> {
    public static final CozReturnMessage INSTANCE = new CozReturnMessage();

    @Override
    public final String invoke() {
        return "return from loadCozFile..";
    }
}
