package com.oplus.garsatia.ums.cardservice.domain;

import com.oplus.channel.server.ClientProxy;
import garsatia.decision.DecisionCardConfig;

import org.jetbrains.annotations.NotNull;

/**
 * 创建客户端代理
 */
public interface ClientProxyFactory {
    /**
     * create ClientProxy
     */
    @NotNull
    ClientProxy createClientProxy(@NotNull DecisionCardConfig config);
}
