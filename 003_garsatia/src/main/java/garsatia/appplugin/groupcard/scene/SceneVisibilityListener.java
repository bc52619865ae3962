/*
 * Callback that is told whether something is now visible or not.
 */
package garsatia.appplugin.groupcard.scene;

public interface SceneVisibilityListener {
    void onVisibilityChanged(boolean visible);
}
