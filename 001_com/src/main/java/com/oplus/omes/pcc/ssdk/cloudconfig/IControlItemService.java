/*
 * Declares the control config; getCtrlItem emits the item list that
 * CloudConfigManager.syncCtrlItem checks for newer versions.
 */
package com.oplus.omes.pcc.ssdk.cloudconfig;

import com.heytap.nearx.tangramconfig.anotation.Config;
import com.heytap.nearx.tangramconfig.observable.Observable;

import java.util.List;

@Config(configCode = "recognizer_control", type = 1)
public interface IControlItemService {
    Observable<List<ControlItem>> getCtrlItem();
}
