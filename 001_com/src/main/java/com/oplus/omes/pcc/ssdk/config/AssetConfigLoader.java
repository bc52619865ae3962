/*
 * Loads the built-in configuration bytes from the app asset omes.data and returns what
 * OmesFileReader.decryptOmesData makes of them. ConfigUtils.createConfig falls back to it when the
 * cloud loader yields nothing. Each failure surfaces as DMaskException, which
 * ByteConfigLoader.loadConfig logs and turns into false.
 */
package com.oplus.omes.pcc.ssdk.config;

import android.content.Context;

import com.accountbase.AccountLogger;
import com.oplus.omes.pcc.ssdk.exception.DMaskException;
import com.oplus.omes.pcc.ssdk.util.OmesFileReader;

import java.io.InputStream;

public final class AssetConfigLoader extends ByteConfigLoader {
    private static final String CONFIG_FILE_NAME = "omes.data";

    public AssetConfigLoader(Context context) {
        super(context);
    }

    @Override
    public final byte[] loadData() throws DMaskException {
        byte[] encryptData;
        byte[] configureData;
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(CONFIG_FILE_NAME);
            // Sizes the buffer from available() and expects a single read to fill it; a short read
            // reports both counts.
            int available = inputStream.available();
            encryptData = new byte[available];
            int read = inputStream.read(encryptData);
            if (read != available) {
                // Thrown inside the try, so the catch below rewraps it and callers see the
                // io-failed prefix before this message.
                throw new DMaskException(
                        "read inner configure size error"
                                + ", read:"
                                + read
                                + ", available:"
                                + available);
            }
            encryptData.toString();
            configureData = OmesFileReader.decryptOmesData(encryptData);
        } catch (Exception e) {
            throw new DMaskException("read inner configure io failed:" + e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    AccountLogger.logError(e, new StringBuilder("close inputStream failed:"), "pcc-sdk");
                }
            }
        }
        return configureData;
    }
}
