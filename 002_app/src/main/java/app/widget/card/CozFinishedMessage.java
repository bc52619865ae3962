/*
 * Lazy log message for a finished loadCozFile. The elapsed time is measured when invoke runs, so a
 * start of 1000 invoked at 1250 gives cost=250ms.
 */
package app.widget.card;

import kotlin.jvm.functions.Function0;

final class CozFinishedMessage implements Function0<String> {
    final long startTime;

    CozFinishedMessage(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public final String invoke() {
        return "loadCozFile finished. cost=" + (System.currentTimeMillis() - this.startTime) + "ms";
    }
}
