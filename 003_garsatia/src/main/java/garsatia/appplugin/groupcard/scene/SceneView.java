package garsatia.appplugin.groupcard.scene;

import java.util.List;

import garsatia.appplugin.groupcard.bean.SceneData;

/**
 * Receives card changes and shows, updates or hides the scene.
 */
public interface SceneView {
    void onCardsChanged(List cards);

    i4.p_2 getCardPair();

    void showScene(SceneData sceneData);

    void hideScene();

    void onCardsAdded(List cards);

    void onCardsRemoved(List cards);

    void updateScene(SceneData sceneData);

    boolean isEnabled();

    public static abstract class SceneViewDefaults {

        /**
         * Default helper that always returns false, whatever the view's state.
         */
        public static boolean isEnabled(SceneView self) {
            return false;
        }
    }
}
