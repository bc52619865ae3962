/*
 * Callback that receives a non-null map from string keys to sets of integer pids.
 */
package com.oplus.ums.common.hostpid;

import java.util.HashMap;
import java.util.HashSet;

import org.jetbrains.annotations.NotNull;

public interface HostPidChangeListener {

    void onChange(@NotNull HashMap<String, HashSet<Integer>> pidMap);

}
