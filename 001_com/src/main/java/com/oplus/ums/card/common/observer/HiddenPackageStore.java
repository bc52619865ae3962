/*
 * Contract for a store that says whether one package, which may be null, or any package in a list
 * is hidden. It also offers a refresh and a change subject.
 */
package com.oplus.ums.card.common.observer;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HiddenPackageStore {
    @NotNull
    PublishSubject<CardChangeEvent> getChangeSubject();

    boolean isPackageHidden(@Nullable String pkg);

    void refresh();

    boolean isAnyPackageHidden(@NotNull List<String> pkgList);
}
