/*
 * Callback contract for receiving a package change event about cards.
 */
package com.oplus.ums.card.common.observer;

import org.jetbrains.annotations.NotNull;

public interface CardChangeListener {
    void onCardChanged(@NotNull PackageChangeEvent change);
}
