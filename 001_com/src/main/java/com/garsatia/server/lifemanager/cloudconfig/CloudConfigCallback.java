/*
 * Declares a BaseUpdater that receives updated ConfigData lists through onConfigUpdated and can
 * drop its config through clearConfig.
 */
package com.garsatia.server.lifemanager.cloudconfig;

import app.update.BaseUpdater;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface CloudConfigCallback extends BaseUpdater {
    @NotNull
    void clearConfig();

    void onConfigUpdated(@NotNull List<ConfigData> list);
}
