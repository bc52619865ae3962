/*
 * Each holder creates its own ApkBuildInfo from three fixed strings when it is constructed.
 */
package com.garsatia.server.lifemanager.cloudconfig;

import com.heytap.nearx.tangramconfig.device.ApkBuildInfo;

import org.jetbrains.annotations.NotNull;

public final class BuildInfoHolder {
    @NotNull
    public final ApkBuildInfo buildInfo = new ApkBuildInfo("0", "0", "CN");
}
