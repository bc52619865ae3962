/*
 * A single unit of strategy work, run by calling execute.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.strategy;

public interface StrategyTask {
    void execute();
}
