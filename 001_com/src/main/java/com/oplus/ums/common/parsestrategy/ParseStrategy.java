/*
 * Generic contract for a parser that yields a typed result and can be reset.
 */
package com.oplus.ums.common.parsestrategy;

public interface ParseStrategy<T> {
    T getResult();

    void reset();
}
