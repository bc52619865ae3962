/*
 * Component contract that is initialized with the Application and has a separate call to register
 * a cloud config listener.
 */
package com.oplus.ums.common.teltavel;

import android.app.Application;

import com.oplus.ums.common.component.Component;

import org.jetbrains.annotations.NotNull;

public interface TeltaVelComponent extends Component {
    void initialize(@NotNull Application application);

    void registerCloudConfigListener();
}
