/*
 * Listener that is notified with a non-null event string.
 */
package com.oplus.shortcuts.news.widget.iface;

import org.jetbrains.annotations.NotNull;

public interface NewsWidgetListener {
    void onEvent(@NotNull String event);
}
