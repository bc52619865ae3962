/*
 * A builder that stores console, level and flag and makes a LogUploadConfig from them.
 */
package com.heytap.log.config;

import com.heytap.log.dto.LogUploadConfig;

/**
 * Uploading config releated
 */

public class MultiConfigManager2 {

    private int console;

    private int level;

    private int flag;

    /**
     * Copies only level and console into the new config; flag is kept by the builder but not
     * copied.
     */
    public LogUploadConfig build() {
        LogUploadConfig dto = new LogUploadConfig();
        dto.setLevel(level);
        dto.setConsole(console);
        return dto;
    }

    public MultiConfigManager2 setConsole(int console) {
        this.console = console;
        return this;
    }

    public MultiConfigManager2 setLevel(int level) {
        this.level = level;
        return this;
    }

    public MultiConfigManager2 setFlag(int flag) {
        this.flag = flag;
        return this;
    }
}
