/*
 * Installs a list of OTA package files through the oplus recovery system when
 * VersionUtils.greaterOrEqualsToR() is true, otherwise through the oppo one.
 */
package com.heytap.addon.ota;

import android.content.Context;

import com.heytap.addon.utils.VersionUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class OplusRecoverySystem {

    public static void installOplusOtaPackage(Context context, ArrayList<File> files)
            throws IOException {
        // The early return keeps the oppo install from also running after the oplus call.
        if (VersionUtils.greaterOrEqualsToR()) {
            com.oplus.ota.OplusRecoverySystem.installOplusOtaPackage(context, files);
            return;
        }
        com.oppo.ota.OppoRecoverySystem.installOppoOtaPackage(context, files);
    }
}
