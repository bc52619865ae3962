/*
 * Declares the file-type config; getConfigFile emits the downloaded file that
 * CloudConfigManager.syncConfigFile copies and loads.
 */
package com.oplus.omes.pcc.ssdk.cloudconfig;

import com.heytap.nearx.tangramconfig.anotation.Config;
import com.heytap.nearx.tangramconfig.observable.Observable;

import java.io.File;

@Config(configCode = "recognizer_config_export", type = 2)
public interface IConfigFileService {
    Observable<File> getConfigFile();
}
