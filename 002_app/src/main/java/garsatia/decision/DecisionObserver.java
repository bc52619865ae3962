/*
 * A listener given a List of ServiceInfo through onListChanged when that list changes.
 */
package garsatia.decision;

import java.util.List;

public interface DecisionObserver {
    void onListChanged(List<ServiceInfo> list);
}
