/*
 * Callback for adding or removing a child view, each call carrying a close-window flag and a
 * reason string.
 */
package garsatia.appplugin.groupcard;

import android.view.View;

public interface ChildViewCallback {

    void addChildView(View view, boolean closeWin, String closeReason);

    void removeChildView(View view, boolean closeWin, String closeReason);

    /**
     * DefaultImpls-style helper functions for use as default-argument emulations.
     */
    public static abstract class ChildViewDefaults {

        /**
         * Stands in for a default argument. A non-null marker throws
         * UnsupportedOperationException. If mask has bit value 2 set, closeWin is forced to false:
         * mask 2 with closeWin true calls addChildView(view, false, closeReason), while mask 0
         * passes closeWin through.
         */
        public static void addChildView(ChildViewCallback self, View view, boolean closeWin, String closeReason, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: addChildView");
            }
            if ((mask & 2) != 0) {
                closeWin = false;
            }
            self.addChildView(view, closeWin, closeReason);
        }

        /**
         * Follows the same rules as addChildView. Only mask bit value 2 is read, and it resets
         * closeWin to false before the call is forwarded.
         */
        public static void removeChildView(ChildViewCallback self, View view, boolean closeWin, String closeReason, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: removeChildView");
            }
            if ((mask & 2) != 0) {
                closeWin = false;
            }
            self.removeChildView(view, closeWin, closeReason);
        }
    }
}
