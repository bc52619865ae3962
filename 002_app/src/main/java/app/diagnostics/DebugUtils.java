/*
 * Tests the debuggable bit of the app's application flags; a null context counts as not
 * debuggable.
 */
package app.diagnostics;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class DebugUtils {

  public static boolean isDebuggable(Context context) {
    if (context != null) {
      return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    } else {
      return false;
    }
  }
}
