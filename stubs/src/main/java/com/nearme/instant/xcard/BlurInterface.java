// Stand-in for a type of the quick-app card client SDK (its SDK can't be had).
package com.nearme.instant.xcard;

import android.view.View;
import java.util.Map;

public interface BlurInterface {
    boolean requestBlur(View view, boolean needBlur, Map<String, Object> params);
}
