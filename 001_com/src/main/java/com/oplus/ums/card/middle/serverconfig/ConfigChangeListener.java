/*
 * Single-method callback that is handed the list of strings for changed configs.
 */
package com.oplus.ums.card.middle.serverconfig;

import java.util.List;

public interface ConfigChangeListener {
    void onConfigsChanged(List<String> list);
}
