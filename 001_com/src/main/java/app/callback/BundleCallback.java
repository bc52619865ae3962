/*
 * Single-method callback that hands a Bundle to whoever implements it.
 */
package app.callback;

import android.os.Bundle;

public interface BundleCallback {
    void callBack(Bundle bundle);
}
