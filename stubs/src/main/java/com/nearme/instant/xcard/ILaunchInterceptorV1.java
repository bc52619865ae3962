// Stand-in for a type of the quick-app card client SDK (its SDK can't be had).
package com.nearme.instant.xcard;

import android.content.Intent;
import java.util.Map;

public interface ILaunchInterceptorV1 {
    void onStartActivity(Intent intent, String cardName, Map<String, Object> extra);
}
