/*
 * Contract to start a task after a delay in milliseconds, or to cancel it.
 */
package garsatia.appplugin.groupcard.scene;

public interface DelayedTaskRunner {
    void cancelTask();

    // default startDelayTask is defined in DelayedTaskRunnerDefaults (static helper)
    void startDelayTask(long delayMillis);

    public static abstract class DelayedTaskRunnerDefaults {

        /**
         * Stands in for a default argument. A non-null marker throws, and mask bit value 1
         * replaces delayMillis with 7000 ms: mask 1 with delay 500 starts a 7000 ms delay, while
         * mask 0 keeps 500.
         */
        public static void startDelayTask(DelayedTaskRunner self, long delayMillis, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: startDelayTask");
            }
            if ((mask & 1) != 0) {
                delayMillis = 7000L;
            }
            self.startDelayTask(delayMillis);
        }
    }
}
