/*
 * Component contract for boolean settings keyed by int: it is initialized with a Context, then
 * values are set and either committed or reset.
 */
package com.oplus.ums.common.aisetting;

import android.content.Context;

import com.oplus.ums.common.component.Component;

import org.jetbrains.annotations.NotNull;

public interface AiSettingComponent extends Component {
    void initialize(@NotNull Context context);

    void commit();

    void reset();

    void setSettingValue(int key, boolean value);
}
