/*
 * Component contract for tracking host process ids. It maps a pid set to per-pid string
 * properties, rewrites and filters string lists, exposes the current pid set and accepts
 * HostPidChangeListener registrations. queryPidProps and getPids may return null, so callers must
 * check their results.
 */
package com.oplus.ums.common.hostpid;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import com.oplus.ums.common.component.Component;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HostPidService extends Component {

    @Nullable
    HashMap<Integer, ConcurrentHashMap<String, String>> queryPidProps(@NotNull HashSet<Integer> pids);

    @NotNull
    List<String> resolvePids(@NotNull List<String> list);

    @NotNull
    List<String> filterPackages(@NotNull List<String> list);

    @Nullable
    HashSet<Integer> getPids();

    void registerListener(@NotNull HostPidChangeListener listener);

    void updatePidList(@Nullable String callingPackageName, @Nullable Integer callingPid, @Nullable List<String> cardTypes);

}
