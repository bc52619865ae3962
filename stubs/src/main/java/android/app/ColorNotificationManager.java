// Stand-in for the vendor OS's ColorNotificationManager, which only the vendor's devices have: no app is in drive mode, and the suppression flag is kept per user here.
package android.app;

import java.util.HashSet;
import java.util.Set;

public class ColorNotificationManager {
    private final Set<Integer> mSuppressedUsers = new HashSet<>();

    public String[] getEnableNavigationApps(int userId) {
        return new String[0];
    }

    public boolean isDriveNavigationMode(String name, int userId) {
        return false;
    }

    public boolean isSuppressedByDriveMode(int userId) {
        return mSuppressedUsers.contains(userId);
    }

    public void setSuppressedByDriveMode(boolean enable, int userId) {
        if (enable) {
            mSuppressedUsers.add(userId);
        } else {
            mSuppressedUsers.remove(userId);
        }
    }
}
