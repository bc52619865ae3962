// Stand-in for the vendor OS's OplusRecoverySystem, which only the vendor's devices have: there is no recovery system to install into, so it refuses.
package com.oplus.ota;

import android.content.Context;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class OplusRecoverySystem {
    public static void installOplusOtaPackage(Context context, ArrayList<File> files) throws IOException {
        throw new IOException("no recovery system on this device");
    }
}
