/*
 * A generic list listener whose wildcard accepts a List of any subtype of T.
 */
package garsatia.decision;

import java.util.List;

public interface ObserverWrapper<T> {
    void onListChanged(List<? extends T> list);
}
