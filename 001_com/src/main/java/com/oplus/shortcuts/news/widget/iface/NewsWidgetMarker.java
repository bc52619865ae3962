/*
 * Empty marker interface with no methods; it adds only a type.
 */
package com.oplus.shortcuts.news.widget.iface;

public interface NewsWidgetMarker {
}
