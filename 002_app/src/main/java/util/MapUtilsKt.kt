/*
 * Builds a ConcurrentHashMap from pairs; with a repeated key the later pair's value wins, so
 * (a,1),(a,2) gives a=2.
 */
package util

import java.util.concurrent.ConcurrentHashMap

// ConcurrentHashMap 不接受 null，跳过为空的键或值
fun <K, V> toConcurrentMap(vararg pairs: Pair<K?, V?>): ConcurrentHashMap<K, V> {
    return pairs.fold(ConcurrentHashMap()) { map, (key, value) ->
        if (key != null && value != null) {
            map[key] = value
        }
        map
    }
}
