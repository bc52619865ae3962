/*
 * Singleton front for the platform resource manager's scene actions. On R or later it forwards
 * calls to com.oplus.orms.OplusResourceManager; below R, setting returns -1 and clearing does
 * nothing.
 */
package com.heytap.addon.orms;

import com.heytap.addon.orms.info.OrmsSaParam;
import com.heytap.addon.utils.VersionUtils;

public class OplusResourceManager {
    private com.oplus.orms.OplusResourceManager mOplusResourceManager;

    private OplusResourceManager() {}

    public OplusResourceManager(com.oplus.orms.OplusResourceManager oplusResourceManager) {
        this.mOplusResourceManager = oplusResourceManager;
    }

    /**
     * 获取 OplusResourceManager
     *
     * @return OplusResourceManager
     */
    public static OplusResourceManager getInstance(Class<?> cls) {
        // cls reaches the platform only when this call creates the instance; later calls reuse it
        // whatever class they pass.
        if (null == sInstance) {
            synchronized (OplusResourceManager.class) {
                if (null == sInstance) {
                    if (VersionUtils.greaterOrEqualsToR()) {
                        sInstance = new OplusResourceManager(
                                com.oplus.orms.OplusResourceManager.getInstance(cls));
                    } else {
                        sInstance = new OplusResourceManager();
                    }
                }
            }
        }
        return sInstance;
    }

    public void ormsClrSceneAction(long scenarioId) {
        if (VersionUtils.greaterOrEqualsToR()) {
            mOplusResourceManager.ormsClrSceneAction(scenarioId);
        }
    }

    public long ormsSetSceneAction(OrmsSaParam param) {
        if (VersionUtils.greaterOrEqualsToR()) {
            // Unwraps the platform parameter object that OrmsSaParam built on R or later; its
            // plain scene, action and timeout fields are not used here.
            return mOplusResourceManager.ormsSetSceneAction(param.getOrmsSaParam());
        }
        return -1;
    }

    private static volatile OplusResourceManager sInstance;
}
