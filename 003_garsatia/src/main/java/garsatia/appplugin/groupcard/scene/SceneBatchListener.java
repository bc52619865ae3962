package garsatia.appplugin.groupcard.scene;

import java.util.List;

/**
 * Delivers a batch of items with one boolean flag.
 */
public interface SceneBatchListener {
    void onBatchUpdate(boolean flag, List list);
}
