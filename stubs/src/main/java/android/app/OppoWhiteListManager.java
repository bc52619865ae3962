// Stand-in for the vendor OS's OppoWhiteListManager, which only the vendor's devices have: the white lists are empty and stage protection is kept in memory, one list for the device as the OS keeps it.
package android.app;

import android.content.Context;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class OppoWhiteListManager {
    private static final Map<String, Long> mStageProtect = java.util.Collections.synchronizedMap(new LinkedHashMap<>());

    public OppoWhiteListManager(Context context) {
    }

    public ArrayList<String> getGlobalWhiteList() {
        return new ArrayList<>();
    }

    public ArrayList<String> getGlobalWhiteList(int userId) {
        return new ArrayList<>();
    }

    public ArrayList<String> getGlobalProcessWhiteList() {
        return new ArrayList<>();
    }

    public void addStageProtectInfo(String packageName, long timeout) {
        mStageProtect.put(packageName, timeout);
    }

    public void removeStageProtectInfo(String packageName) {
        mStageProtect.remove(packageName);
    }

    public ArrayList<String> getStageProtectListFromPkg(String packageName, int userId) {
        synchronized (mStageProtect) {
            return new ArrayList<>(mStageProtect.keySet());
        }
    }
}
