/*
 * Callback that receives a flag together with a batch of SceneData items.
 */
package garsatia.appplugin.groupcard.scene;

import java.util.List;

import garsatia.appplugin.groupcard.bean.SceneData;

public interface SceneBatchListener {
    void onBatchUpdate(boolean flag, List<SceneData> list);
}
