/*
 * Callback given the previous URL and a bundle when a status changes.
 */
package app.diagnostics;

import android.os.Bundle;

public interface StatusListener {
    void onStatusChanged(String previousUrl, Bundle bundle);
}
