package com.oplus.utrace.core.develop;

import com.heytap.nearx.tangramconfig.Env;

/**
 * The developer options of the utrace core: whether it runs in developing mode, which cloud
 * environment it asks, the cloud test switch, and the fault scenarios a developer build simulates.
 */
public interface IUTraceDeveloper {

    /** Points in the core where a developer build may simulate a fault. */
    enum Scenario {
        UTraceProviderCall,
        UTraceProviderCallInside
    }

    boolean isDeveloping();

    Env getCloudEnv();

    boolean getCloudTestSwitch();

    void execSimulation(Scenario scenario);
}
