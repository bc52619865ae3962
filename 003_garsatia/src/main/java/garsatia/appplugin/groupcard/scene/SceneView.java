/*
 * Contract for a view that shows, hides, updates, replaces or removes SceneData scenes, is told of
 * changed service keys, and exposes a lifecycle and loading-state pair.
 */
package garsatia.appplugin.groupcard.scene;

import java.util.List;

import garsatia.app.ICardLifecycle;
import garsatia.app.groupcard.GroupCardLoadingState;
import garsatia.appplugin.groupcard.bean.SceneData;
import kotlin.Pair;

public interface SceneView {
    void onCardsChanged(List<String> serviceKeys);

    Pair<ICardLifecycle.LifeCycleValue, GroupCardLoadingState> getCardPair();

    void showScene(SceneData sceneData);

    void hideScene();

    void removeScenes(List<SceneData> cards);

    void replaceScenes(List<SceneData> cards);

    void updateScene(SceneData sceneData);

    boolean isEnabled();

    public static abstract class SceneViewDefaults {

        /**
         * Default for isEnabled ignores self and always returns false.
         */
        public static boolean isEnabled(SceneView self) {
            return false;
        }
    }
}
