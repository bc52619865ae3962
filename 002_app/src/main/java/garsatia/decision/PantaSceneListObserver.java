/*
 * A single-callback listener that receives a List of PantaSceneInfo when the scene list changes.
 */
package garsatia.decision;

import java.util.List;

public interface PantaSceneListObserver {
    void onSceneListChanged(List<PantaSceneInfo> list);
}
