package com.garsatia.server.decision.result;

/**
 * When run, sends the intents that DecisionProvider has cached.
 */
public final class DecisionRefreshTask implements Runnable {
    @Override // java.lang.Runnable
    public final void run() {
        DecisionProvider.sendCachedIntents();
    }
}
