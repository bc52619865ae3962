/*
 * Single no-argument callback, onSceneReady, with no return value.
 */
package garsatia.appplugin.groupcard.scene;

public interface SceneReadyListener {
    void onSceneReady();
}
