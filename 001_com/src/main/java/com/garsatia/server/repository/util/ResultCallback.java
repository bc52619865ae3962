/*
 * Callback pair: onCheck returns a decision for an id, and onReset clears state.
 */
package com.garsatia.server.repository.util;

import org.jetbrains.annotations.Nullable;

/**
 * 结果回调接口
 */
public interface ResultCallback {
    boolean onCheck(@Nullable String sapId);

    void onReset();
}
