// Stand-in for the vendor OS's OppoMultiLauncherUtil, which only the vendor's devices have: no app has a second (cloned) copy.
package oppo.util;

import java.util.ArrayList;
import java.util.List;

public class OppoMultiLauncherUtil {
    private static final OppoMultiLauncherUtil INSTANCE = new OppoMultiLauncherUtil();

    public static OppoMultiLauncherUtil getInstance() {
        return INSTANCE;
    }

    public String getAliasByPackage(String pkg) {
        return null;
    }

    public List<String> getCreatedMultiApp() {
        return new ArrayList<>();
    }
}
