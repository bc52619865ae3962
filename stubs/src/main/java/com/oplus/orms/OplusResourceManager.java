// Stand-in for the vendor OS's OplusResourceManager, which only the vendor's devices have: scene actions get ids and are kept until cleared.
package com.oplus.orms;

import com.oplus.orms.info.OrmsSaParam;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class OplusResourceManager {
    private static final OplusResourceManager INSTANCE = new OplusResourceManager();
    private final AtomicLong mNextId = new AtomicLong(1);
    private final Map<Long, OrmsSaParam> mScenes = new ConcurrentHashMap<>();

    public static OplusResourceManager getInstance(Class<?> cls) {
        return INSTANCE;
    }

    public long ormsSetSceneAction(OrmsSaParam param) {
        long id = mNextId.getAndIncrement();
        mScenes.put(id, param);
        return id;
    }

    public void ormsClrSceneAction(long scenarioId) {
        mScenes.remove(scenarioId);
    }
}
