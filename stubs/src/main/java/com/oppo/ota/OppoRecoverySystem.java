// Stand-in for the vendor OS's OppoRecoverySystem, which only the vendor's devices have: there is no recovery system to install into, so it refuses.
package com.oppo.ota;

import android.content.Context;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class OppoRecoverySystem {
    public static void installOppoOtaPackage(Context context, ArrayList<File> files) throws IOException {
        throw new IOException("no recovery system on this device");
    }
}
