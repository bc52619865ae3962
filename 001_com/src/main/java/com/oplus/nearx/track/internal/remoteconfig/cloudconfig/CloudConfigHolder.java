/*
 * Plain holder for one app's cloud config: the app config and its flexible part, event rules and
 * blacklist entries keyed by string, the area host list, and the tech and biz upload host strings.
 */
package com.oplus.nearx.track.internal.remoteconfig.cloudconfig;

import com.heytap.nearx.tangramconfig.AreaHostEntity;
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.AppConfigEntity;
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.AppConfigFlexibleEntity;
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity;
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class CloudConfigHolder {

    @NotNull
    public AppConfigFlexibleEntity appConfigFlexible;

    @NotNull
    public Map<String, EventRuleEntity> eventRules;

    @NotNull
    public Map<String, EventBlackEntity> eventBlacklist;

    @NotNull
    public List<AreaHostEntity> areaHosts;

    @NotNull
    public AppConfigEntity appConfig;

    @NotNull
    public String techUploadHost;

    @NotNull
    public String bizUploadHost;
}
