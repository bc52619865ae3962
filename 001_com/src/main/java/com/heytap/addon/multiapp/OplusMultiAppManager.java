package com.heytap.addon.multiapp;

import com.heytap.addon.utils.VersionUtils;

import java.util.List;

import oppo.util.OppoMultiLauncherUtil;

/**
 * 分身管理类
 */
public class OplusMultiAppManager {

    /**
     * Used on R and above; the other field stays null, so every method checks the version before
     * choosing a field.
     */
    private OplusMultiAppManager(com.oplus.multiapp.OplusMultiAppManager multiAppManager) {
        mOplusMultiAppManager = multiAppManager;
    }

    /**
     * Used below R; only the legacy helper is set and the R-and-above manager stays null.
     */
    private OplusMultiAppManager(OppoMultiLauncherUtil oppoMultiLauncherUtil) {
        mOppoMultiLauncherUtil = oppoMultiLauncherUtil;
    }

    /**
     * 获取 OplusMultiAppManager
     *
     * @return OplusMultiAppManager
     */
    public static OplusMultiAppManager getInstance() {
        // Double-checked lazy creation: the version check runs once and picks which wrapped object
        // the single instance holds.
        if (null == sInstance) {
            synchronized (OplusMultiAppManager.class) {
                if (null == sInstance) {
                    if (VersionUtils.greaterOrEqualsToR()) {
                        sInstance = new OplusMultiAppManager(
                                com.oplus.multiapp.OplusMultiAppManager.getInstance());
                    } else {
                        sInstance = new OplusMultiAppManager(
                                OppoMultiLauncherUtil.getInstance());
                    }
                }
            }
        }
        return sInstance;
    }

    /**
     * Get alias of multi app
     *
     * @param pkg packagename
     * @return multi app alias
     */
    public String getMultiAppAlias(String pkg) {
        // Instance methods read through sInstance rather than this, so they assume getInstance has
        // already run.
        if (VersionUtils.greaterOrEqualsToR()) {
            return sInstance.mOplusMultiAppManager.getMultiAppAlias(pkg);
        }
        return sInstance.mOppoMultiLauncherUtil.getAliasByPackage(pkg);
    }

    /**
     * Get multi apps list
     *
     * @param listType type refer to OplusMultiAppManager.LIST_TYPE_XXX
     * @return multi apps list
     */
    public List<String> getMultiAppList(int listType) {
        if (VersionUtils.greaterOrEqualsToR()) {
            return sInstance.mOplusMultiAppManager
                    .getMultiAppList(listType);
        }
        // Below R, only the created list is supported. Any other list type returns null, not an
        // empty list.
        if (listType == OplusMultiAppManager.LIST_TYPE_CREATED) {
            return sInstance.mOppoMultiLauncherUtil.getCreatedMultiApp();
        }
        return null;
    }

    private static volatile OplusMultiAppManager sInstance;

    private com.oplus.multiapp.OplusMultiAppManager mOplusMultiAppManager;

    private OppoMultiLauncherUtil mOppoMultiLauncherUtil;

    /**
     * List type of created multi app
     * */
    public static final int LIST_TYPE_CREATED = 0;

    /**
     * List type of allowed multi app
     * */
    public static final int LIST_TYPE_ALLOWED = 1;

    /**
     * List type of related multi app
     * */
    public static final int LIST_TYPE_RELATED = 2;
}
