/*
 * Reads a UTF-8 properties asset, named by the subclass through getFileName, into the public
 * properties field. There is no constructor, so callers must set context before load(). load()
 * leaves the asset stream open, so callers must call close() when done.
 */
package com.oplus.omes.pcc.ssdk.config;

import android.content.Context;

import com.oplus.omes.pcc.ssdk.exception.DataRecognizedException;
import com.oplus.omes.pcc.ssdk.exception.ErrorCode;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public abstract class BaseConfigLoader {
    public Context context;

    public Properties properties;

    public InputStream stream;

    /**
     * get configuration file name
     *
     * @return properties filename,like regex.properties
     */
    public abstract String getFileName();

    /**
     * load properties file
     */
    public final void load() {
        try {
            properties = new Properties();
            // The stream is kept in a field and not closed here; close() releases it. An
            // IOException at any step becomes a DataRecognizedException with
            // SYS_CONFIG_LOAD_ERROR.
            stream = context.getAssets().open(this.getFileName());
            InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8);
            properties.load(reader);
        } catch (IOException e) {
            e.printStackTrace();
            throw new DataRecognizedException(
                    ErrorCode.SYS_CONFIG_LOAD_ERROR,
                    "load desensitize masker config error");
        }
    }

    public final void close() {
        // Guards on stream, since load() can create properties and then fail before the stream
        // is opened.
        if (null != stream) {
            try {
                stream.close();
            } catch (IOException e) {
                throw new DataRecognizedException("config loader close error");
            }
        }
    }
}
