/*
 * Callback that is passed a flag saying whether the state is now stacked.
 */
package garsatia.appplugin.groupcard.scene;

public interface StackStateListener {
    void onStackChanged(boolean isStacked);
}
